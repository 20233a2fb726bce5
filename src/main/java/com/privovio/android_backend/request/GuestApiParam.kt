package com.privovio.android_backend.request

import com.google.gson.annotations.SerializedName

/**
 * 訪客使用的請求參數
 *
 * @property appId 各開發者的 App ID
 * @constructor
 */
data class GuestApiParam(
    @SerializedName("AppId")
    val appId: Int
) : ApiParam()
