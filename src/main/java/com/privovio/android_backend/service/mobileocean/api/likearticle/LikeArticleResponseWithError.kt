/*
 * Parses "IsSuccess" along with the inherited CMoneyError part. toRealResponse keeps only the
 * flag.
 */
package com.privovio.android_backend.service.mobileocean.api.likearticle

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.google.gson.annotations.SerializedName

data class LikeArticleResponseWithError(@SerializedName("IsSuccess") val isSuccess: Boolean?) : CMoneyError() , IWithError<LikeArticleResponse>{
    /**
     * The flag is copied unchanged, null included.
     */
    override fun toRealResponse(): LikeArticleResponse {
        return LikeArticleResponse(isSuccess)
    }
}
