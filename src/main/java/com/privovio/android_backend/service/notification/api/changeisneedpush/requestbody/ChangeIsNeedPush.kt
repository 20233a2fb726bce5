/*
 * Gson request body whose non-null fields are each sent under the JSON name given by its
 * SerializedName annotation.
 */
package com.privovio.android_backend.service.notification.api.changeisneedpush.requestbody

import com.google.gson.annotations.SerializedName

data class ChangeIsNeedPush(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("Token")
    val token: String,
    @SerializedName("IsPush")
    val isPush: Boolean
)
