/*
 * Plain reply with only the nullable IsSuccess flag and no error fields.
 */
package com.privovio.android_backend.service.notification.api.addguesttoken.responsebody

import com.google.gson.annotations.SerializedName

data class AddGuestTokenComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
