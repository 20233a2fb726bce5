/*
 * Request payload for deleting an article: Builder combines the caller's member credentials with
 * the target article id, and Gson writes each field under its annotated key.
 */
package com.privovio.community.source.remote.service.ocean.api.deletearticle

import com.privovio.android_backend.request.MemberApiParam
import com.google.gson.annotations.SerializedName

data class DeleteArticleRequestBody(
    @SerializedName("AppId")
    val appId: Int?,
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("Guid")
    val guid: String?
) {

    class Builder {
        /**
         * The constructor takes every field as nullable, but build only accepts a non-null article
         * id.
         */
        fun build(apiParam: MemberApiParam, articleId: Long): DeleteArticleRequestBody {
            return DeleteArticleRequestBody(
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                appId = apiParam.appId,
                articleId = articleId
            )
        }
    }
}
