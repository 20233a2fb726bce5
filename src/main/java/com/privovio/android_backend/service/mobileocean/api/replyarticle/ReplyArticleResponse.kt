/*
 * Holds a reply-article result that Gson fills from the capitalized JSON keys, and exposes it
 * through ISuccess, which reads success and error code only from ResponseCode.
 */
package com.privovio.android_backend.service.mobileocean.api.replyarticle

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class ReplyArticleResponse(
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null,

    @SerializedName("ResponseCode")
    var responseCode: Int? = null,

    @SerializedName("NewArticleId")
    var newArticleId: Long? = null,
) : ISuccess {

    override fun getErrorCode(): Int {
        // If ResponseCode is absent, the error code falls back to -101.
        return responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        // Only exactly 0 counts as success, and null counts as failure.
        return responseCode == 0
    }

    override fun getErrorMessage(): String {
        return responseCode?.toString() ?: "Default Message"
    }
}
