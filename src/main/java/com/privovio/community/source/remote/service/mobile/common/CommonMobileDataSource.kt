/*
 * Contract for fetching an access token; implementations return either the parsed token or the
 * failure wrapped in a Result.
 */
package com.privovio.community.source.remote.service.mobile.common

import com.privovio.community.source.remote.service.mobile.common.api.getaccesstoken.GetAccessToken

interface CommonMobileDataSource {

    /**
     * 取得 Access Token
     */
    suspend fun getAccessToken(
        guid: String,
        authToken: String,
        appId: Int,
    ): Result<GetAccessToken>
}
