/*
 * The result of posting a reply: a success flag, the new article id and a response code, each
 * possibly null.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class ReplyComplete(
    @SerializedName("IsSuccess") val isSuccess: Boolean?,
    @SerializedName("NewArticleId") val newArticleId: Long?,
    @SerializedName("ResponseCode") val responseCode: Int?
)
