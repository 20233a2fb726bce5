package com.privovio.community.source.remote.service.mobile.common.api.getaccesstoken

import com.google.gson.annotations.SerializedName

/**
 * 取得 Access Token 的結果
 */
data class GetAccessToken(
    @SerializedName("AccessToken")
    val accessToken: String?
)
