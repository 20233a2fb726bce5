/*
 * Declares Retrofit endpoints for media data. Every method posts a form-encoded request to the
 * same Media.ashx path, and the defaulted action field selects the server operation. Callers
 * therefore normally leave action alone and pass the other fields by name. Each method returns an
 * unexecuted Call that the caller must execute or enqueue.
 */
package com.privovio.community.source.remote

import com.privovio.community.source.remote.response.mobileservice.GetMediaPlayUrlResponseBody
import com.privovio.community.source.remote.response.mobileservice.LiveStreamInfo
import com.privovio.community.source.remote.response.mobileservice.VideoInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MobileServiceMedia {

    /**
     * Fetches a playback URL for one mediaId, sending the same appId, guid and authToken fields as
     * the list calls.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/Media/Media.ashx")
    fun getMediaUrl(
        @Field("action") action: String = "getmediaplayurl",
        @Field("appId") appId: Int,
        @Field("guid") guid: String,
        @Field("authToken") authToken: String,
        @Field("mediaId") mediaId: Long
    ): Call<GetMediaPlayUrlResponseBody>

    /**
     * skipCount, fetchCount and chargeType are sent as given. The response body is read directly
     * as a list of LiveStreamInfo, not wrapped in a response object.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/Media/Media.ashx")
    fun getLiveStreamList(
        @Field("action") action: String = "getlivevideolistbyappid",
        @Field("appId") appId: Int,
        @Field("guid") guid: String,
        @Field("authToken") authToken: String,
        @Field("skipCount") skipCount: Int,
        @Field("fetchCount") fetchCount: Int,
        @Field("chargeType") chargeType: Int
    ): Call<List<LiveStreamInfo>>

    /**
     * Takes the same fields as getLiveStreamList but sends a different action value and returns
     * VideoInfo entries.
     */
    @FormUrlEncoded
    @POST("MobileService/ashx/Media/Media.ashx")
    fun getMediaList(
        @Field("action") action: String = "getmedialistbyappid",
        @Field("appId") appId: Int,
        @Field("guid") guid: String,
        @Field("authToken") authToken: String,
        @Field("skipCount") skipCount: Int,
        @Field("fetchCount") fetchCount: Int,
        @Field("chargeType") chargeType: Int
    ): Call<List<VideoInfo>>
}
