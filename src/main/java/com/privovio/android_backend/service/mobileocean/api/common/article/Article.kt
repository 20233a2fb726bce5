/*
 * One article as Gson reads it from PascalCase keys. Every field is nullable, so missing keys stay
 * null, and absent counts are null rather than 0.
 */
package com.privovio.android_backend.service.mobileocean.api.common.article

import com.google.gson.annotations.SerializedName

data class Article(
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("AuthorName")
    val authorName: String?,
    @SerializedName("AuthorChannelId")
    val authorChannelId: Long?,
    @SerializedName("CreateTime")
    val createTime: Long?,
    @SerializedName("Content")
    val content: String?,
    @SerializedName("LikeCount")
    val likeCount: Int?,
    @SerializedName("ReplyCount")
    val replyCount: Int?
)
