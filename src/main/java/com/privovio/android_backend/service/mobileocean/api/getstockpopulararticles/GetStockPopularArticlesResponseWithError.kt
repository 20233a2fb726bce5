/*
 * Parses the "Articles" payload together with the inherited CMoneyError part. Callers then turn it
 * into GetStockPopularArticlesResponse through toRealResponse.
 */
package com.privovio.android_backend.service.mobileocean.api.getstockpopulararticles

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.privovio.android_backend.service.mobileocean.api.common.article.Article
import com.google.gson.annotations.SerializedName

data class GetStockPopularArticlesResponseWithError(@SerializedName("Articles") val articles: List<Article>?) : CMoneyError() , IWithError<GetStockPopularArticlesResponse>{
    /**
     * Passes the same list reference through and discards the CMoneyError part. A null list stays
     * null.
     */
    override fun toRealResponse(): GetStockPopularArticlesResponse {
        return GetStockPopularArticlesResponse(articles)
    }
}
