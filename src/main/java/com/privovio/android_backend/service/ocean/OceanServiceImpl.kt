/*
 * Wraps OceanService so callers get a Result instead of a raw Response. Each call switches to the
 * I/O dispatcher and builds the request map from the member parameters and the arguments. It then
 * unwraps the body with bodyOrThrow and converts the with-error type into the plain
 * GetStockLatestArticlesResponse.
 */
package com.privovio.android_backend.service.ocean

import com.google.gson.Gson
import com.privovio.android_backend.exception.bodyOrThrow
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.mobileocean.api.getstocklatestarticles.GetStockLatestArticlesResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OceanServiceImpl(
    private val gson: Gson,
    private val service: OceanService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    /**
     * 取得股票最新文章, [baseArticleId] 0 代表從最新一篇開始
     */
    suspend fun getStockLatestArticles(
        apiParam: MemberApiParam,
        stockIdList: List<String>,
        fetchCount: Int,
        baseArticleId: Long = 0
    ): Result<GetStockLatestArticlesResponse> = withContext(ioDispatcher) {
        // runCatching turns any exception thrown by the network call, by bodyOrThrow or by
        // toRealResponse into a failed Result rather than letting it escape.
        runCatching {
            // FilterType and IsIncludeLimitedAskArticle are the same on every request. Only the
            // stock ids, the fetch count and the base article id vary.
            val body: Map<String, Any> = mapOf(
                "AppId" to apiParam.appId,
                "Guid" to apiParam.guid,
                "AuthToken" to apiParam.authToken,
                "StockIdList" to stockIdList,
                "FilterType" to 1,
                "FetchCount" to fetchCount,
                "BaseArticleId" to baseArticleId,
                "IsIncludeLimitedAskArticle" to false
            )
            service.getStockLatestArticles(body).bodyOrThrow().toRealResponse()
        }
    }
}
