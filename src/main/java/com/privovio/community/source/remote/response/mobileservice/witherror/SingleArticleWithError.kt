/*
 * Parses a single-article response that can also hold an error code and message. toRealResponse
 * drops those two fields and keeps the data fields as a SingleArticle.
 */
package com.privovio.community.source.remote.response.mobileservice.witherror

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.privovio.community.source.remote.response.mobileservice.*

/**
 * code and message are set only when the server answers with an error instead of the data.
 */
class SingleArticleWithError(
    @SerializedName("ResponseCode") val code: Int?,
    @SerializedName("ResponseMsg") val message: String?,
    @SerializedName("IsLiked") val isLiked: Boolean?,
    @SerializedName("LikeCount") val likeCount: Int?,
    @SerializedName("ReplyCount") val replyCount: Int?,
    @SerializedName("ReplyList") val replyList: List<Reply?>?
) : CMoneyError(), IWithError<SingleArticle> {
    // Copies the four data fields unchanged, nulls included; code and message are not carried
    // over.
    override fun toRealResponse(): SingleArticle = SingleArticle(isLiked, likeCount, replyCount, replyList)
}
