/*
 * The detail of one article: its like state and counts plus its replies; the list and each reply
 * may be null.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class SingleArticle(
    @SerializedName("IsLiked") val isLiked: Boolean?,
    @SerializedName("LikeCount") val likeCount: Int?,
    @SerializedName("ReplyCount") val replyCount: Int?,
    @SerializedName("ReplyList") val replyList: List<Reply?>?
)
