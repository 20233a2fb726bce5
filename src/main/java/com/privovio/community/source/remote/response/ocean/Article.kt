/*
 * Maps an OceanService article's author info and stock tags from JSON, with every field nullable.
 */
package com.privovio.community.source.remote.response.ocean

import com.google.gson.annotations.SerializedName

/**
 * 社團文章 (OceanService)
 */
data class Article(
    @SerializedName("AuthorInfo") val authorInfo: AuthorInfo?,
    @SerializedName("StockTags") val stockTags: List<StockTag?>?
) {
    /**
     * The author's channel id, name and image, any of which may be null.
     */
    data class AuthorInfo(
        @SerializedName("ChannelId") val channelId: Long?,
        @SerializedName("ChannelName") val channelName: String?,
        @SerializedName("Image") val image: String?
    )

    /**
     * One stock tag: its key, its name and its BullBear value, any of which may be missing.
     */
    data class StockTag(
        @SerializedName("CommKey") val commKey: String?,
        @SerializedName("CommName") val commName: String?,
        @SerializedName("BullBear") val bullBear: Int?
    )
}
