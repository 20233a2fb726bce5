/*
 * Retrofit interface that posts the access-token request as a form-encoded body to the AccessToken
 * handler. It returns the raw Response, so callers must check the HTTP status and body themselves.
 */
package com.privovio.community.source.remote.service.mobile.common

import com.privovio.community.source.remote.service.mobile.common.api.getaccesstoken.GetAccessTokenResponseBody

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceCommon {

    //region Common
    /**
     * 取得 Access Token
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/AccessToken.ashx")
    suspend fun getAccessToken(
        @Field("action") action: String = "getaccesstoken",
        @Field("guid") guid: String,
        @Field("authtoken") authtoken: String,
        @Field("appId") appId: Int,
    ): Response<GetAccessTokenResponseBody>
    //endregion
}
