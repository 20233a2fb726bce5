/*
 * Request body registering a push token for a guest: AppId and PushToken only.
 */
package com.privovio.android_backend.service.notification.api.addguesttoken.requestbody

import com.google.gson.annotations.SerializedName

data class AddGuestToken(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("PushToken")
    val pushToken: String
)
