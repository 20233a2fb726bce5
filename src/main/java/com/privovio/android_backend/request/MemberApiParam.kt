package com.privovio.android_backend.request

import com.google.gson.annotations.SerializedName

/**
 * 會員使用的請求參數
 *
 * @property appId 各開發者的 App ID
 * @property guid 會員的 ID
 * @property authToken 會員 ID 對應的密碼
 * @constructor
 */
data class MemberApiParam(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String
) : ApiParam()
