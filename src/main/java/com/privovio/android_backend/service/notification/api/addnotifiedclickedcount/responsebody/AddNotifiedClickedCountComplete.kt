/*
 * Gson model of a response holding only IsSuccess; the value stays null when the JSON omits it.
 */
package com.privovio.android_backend.service.notification.api.addnotifiedclickedcount.responsebody

import com.google.gson.annotations.SerializedName

data class AddNotifiedClickedCountComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
