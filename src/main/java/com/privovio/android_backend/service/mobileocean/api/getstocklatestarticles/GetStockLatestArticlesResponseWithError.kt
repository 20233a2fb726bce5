/*
 * Reads the same "Articles" payload as GetStockLatestArticlesResponse and also inherits
 * CMoneyError. Callers then turn it into the plain response through toRealResponse.
 */
package com.privovio.android_backend.service.mobileocean.api.getstocklatestarticles

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.privovio.android_backend.service.mobileocean.api.common.article.Article
import com.google.gson.annotations.SerializedName

data class GetStockLatestArticlesResponseWithError(@SerializedName("Articles")
                                  val articles: List<Article>?) : CMoneyError(),
    IWithError<GetStockLatestArticlesResponse> {
    /**
     * Only articles is copied across, so the CMoneyError part is dropped. A null list stays null.
     */
    override fun toRealResponse(): GetStockLatestArticlesResponse {
        return GetStockLatestArticlesResponse(articles)
    }
}
