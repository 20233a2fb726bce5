package com.privovio.community.source.remote.response.mobileservice.witherror

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.privovio.community.source.remote.response.mobileservice.*

/**
 * code and message are set only when the server answers with an error instead of the data.
 */
class CompleteArticleWithError(
    @SerializedName("ResponseCode") val code: Int?,
    @SerializedName("ResponseMsg") val message: String?,
    @SerializedName("Articles") val articles: List<Article?>?
) : CMoneyError(), IWithError<CompleteArticle> {
    override fun toRealResponse(): CompleteArticle = CompleteArticle(articles)
}
