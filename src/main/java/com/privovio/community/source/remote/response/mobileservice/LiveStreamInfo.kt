package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

/**
 * 直播列表項目
 */
data class LiveStreamInfo(
    @SerializedName("RoomId") val roomId: Int?,
    @SerializedName("Title") val title: String?,
    @SerializedName("ImageUrl") val imageUrl: String?,
    @SerializedName("StartTime") val startTime: Long?,
    @SerializedName("IsLive") val isLive: Boolean?
)
