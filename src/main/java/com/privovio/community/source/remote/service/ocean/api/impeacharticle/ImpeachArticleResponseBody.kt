/*
 * Response body for an article report; toRealResponse wraps the parsed IsSuccess flag in an
 * ImpeachArticleComplete.
 */
package com.privovio.community.source.remote.service.ocean.api.impeacharticle

import com.privovio.community.source.remote.service.ocean.ErrorHandle
import com.google.gson.annotations.SerializedName

data class ImpeachArticleResponseBody(@SerializedName("IsSuccess") val isSuccess: Boolean?) :
    ErrorHandle<ImpeachArticleComplete>() {
    override fun toRealResponse(): ImpeachArticleComplete {
        // The flag is copied unchanged, so null stays null rather than becoming false.
        return ImpeachArticleComplete(isSuccess)
    }
}
