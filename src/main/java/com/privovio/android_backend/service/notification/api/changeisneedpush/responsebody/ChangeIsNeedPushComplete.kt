/*
 * Gson response model whose isSuccess stays null when the JSON omits IsSuccess.
 */
package com.privovio.android_backend.service.notification.api.changeisneedpush.responsebody

import com.google.gson.annotations.SerializedName

data class ChangeIsNeedPushComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
