/*
 * Retrofit declaration of a form-encoded POST to the Talk endpoint; the action field defaults to
 * getstickers, so callers pass only the app id, guid and auth token.
 */
package com.privovio.community.source.remote.service.talk

import com.privovio.community.source.remote.service.talk.api.getStickers.GetStickers
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TalkService {

    @FormUrlEncoded
    @POST("MobileService/ashx/Talk/Talk.ashx")
    suspend fun getStickers(
        @Field("action") action: String = "getstickers",
        @Field("appId") appId: Int,
        @Field("guid") guid: String,
        @Field("authToken") authToken: String
    ): Response<GetStickers>
}
