/*
 * The result of creating a post: a success flag, a response code, error text and the new article
 * id, each null when the server omits it.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class NewPostComplete(
    @SerializedName("IsSuccess") val isSuccess: Boolean?,
    @SerializedName("ResponseCode") val responseCode: Int?,
    @SerializedName("ErrorMessage") val errorMessage: String?,
    @SerializedName("NewArticleId") val newArticleId: Long?
)
