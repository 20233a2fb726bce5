/*
 * Gson request body for reporting an article. Builder fills the credential fields from
 * MemberApiParam and adds the article id and reason.
 */
package com.privovio.community.source.remote.service.ocean.api.impeacharticle

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.forum.ImpeachReason
import com.google.gson.annotations.SerializedName

data class ImpeachRequestBody(
    @SerializedName("AppId")
    val appId: Int?,
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("Reason")
    val reason: String?
) {
    class Builder {
        /**
         * The reason is sent as the text in reason.message, not as the ImpeachReason value itself;
         * Builder holds no state, so each call returns a fresh body.
         */
        fun build(
            apiParam: MemberApiParam,
            articleId: Long,
            reason: ImpeachReason
        ): ImpeachRequestBody {
            return ImpeachRequestBody(
                appId = apiParam.appId,
                articleId = articleId,
                authToken = apiParam.authToken,
                guid = apiParam.guid,
                reason = reason.message
            )
        }
    }
}
