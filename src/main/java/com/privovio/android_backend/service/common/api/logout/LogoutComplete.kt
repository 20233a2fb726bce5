/*
 * Holds a logout reply whose nullable IsSuccess flag Gson reads from JSON.
 */
package com.privovio.android_backend.service.common.api.logout

import com.google.gson.annotations.SerializedName

data class LogoutComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
