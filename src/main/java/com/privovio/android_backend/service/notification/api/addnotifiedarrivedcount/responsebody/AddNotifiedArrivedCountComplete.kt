/*
 * Gson model of a response that holds only IsSuccess, which stays null when the JSON leaves the
 * field out.
 */
package com.privovio.android_backend.service.notification.api.addnotifiedarrivedcount.responsebody

import com.google.gson.annotations.SerializedName

data class AddNotifiedArrivedCountComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
