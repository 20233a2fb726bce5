package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

/**
 * 文章回覆 (MobileService)
 */
data class Reply(
    @SerializedName("ArticleId") val articleId: Long?,
    @SerializedName("CreateTime") val createTime: Long?,
    @SerializedName("Content") val content: String?,
    @SerializedName("ContentImage") val contentImage: String?,
    @SerializedName("ContentVideoPath") val contentVideoPath: String?,
    @SerializedName("LikeCount") val likeCount: Int?,
    @SerializedName("IsLiked") val isLiked: Boolean?,
    @SerializedName("AuthorChannelId") val authorChannelId: Long?,
    @SerializedName("AuthorName") val authorName: String?,
    @SerializedName("AuthorImage") val authorImage: String?
)
