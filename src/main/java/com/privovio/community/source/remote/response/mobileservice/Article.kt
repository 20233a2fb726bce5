/*
 * Maps a MobileService article's JSON through Gson SerializedName keys. Every field is nullable,
 * so a missing key arrives as null and callers must check each one.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

/**
 * 社團文章 (MobileService)
 */
data class Article(
    @SerializedName("ArticleId") val articleId: Long?,
    @SerializedName("CreateTime") val createTime: Long?,
    @SerializedName("Content") val content: String?,
    @SerializedName("ContentImage") val contentImage: String?,
    @SerializedName("ContentVideoPath") val contentVideoPath: String?,
    @SerializedName("StockInfo") val stockInfo: List<StockInfo?>?,
    @SerializedName("LikeCount") val likeCount: Int?,
    @SerializedName("ReplyCount") val replyCount: Int?,
    @SerializedName("IsLiked") val isLiked: Boolean?,
    @SerializedName("AuthorChannelId") val authorChannelId: Long?,
    @SerializedName("AuthorName") val authorName: String?,
    @SerializedName("AuthorImage") val authorImage: String?
) {
    /**
     * One tagged stock on the article; both the list and each of its elements may be null.
     */
    data class StockInfo(
        @SerializedName("Key") val key: String?,
        @SerializedName("Name") val name: String?
    )
}
