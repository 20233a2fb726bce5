package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

/**
 * 影音列表項目
 */
data class VideoInfo(
    @SerializedName("MediaId") val mediaId: Long?,
    @SerializedName("Title") val title: String?,
    @SerializedName("ImageUrl") val imageUrl: String?,
    @SerializedName("IsFree") val isFree: Boolean?,
    @SerializedName("HasAuth") val hasAuth: Boolean?
)
