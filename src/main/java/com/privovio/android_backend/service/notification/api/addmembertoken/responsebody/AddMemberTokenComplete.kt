/*
 * Plain reply holding just the nullable IsSuccess flag, with no error fields.
 */
package com.privovio.android_backend.service.notification.api.addmembertoken.responsebody

import com.google.gson.annotations.SerializedName

data class AddMemberTokenComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
