/*
 * Request body registering a push token for a member: AddGuestToken's AppId and PushToken plus
 * Guid and AuthToken, all required.
 */
package com.privovio.android_backend.service.notification.api.addmembertoken.requestbody

import com.google.gson.annotations.SerializedName

data class AddMemberToken(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String,
    @SerializedName("PushToken")
    val pushToken: String
)
