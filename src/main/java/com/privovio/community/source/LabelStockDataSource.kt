/*
 * Declares a stock-tag source: one synchronous read of cached tags, plus suspend calls that load
 * history, save tags or fetch a user's tags, each delivering a Result list to a suspend callback.
 */
package com.privovio.community.source

import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import java.util.Calendar

interface LabelStockDataSource {

    fun getCacheStockTags(): List<StockTag>

    suspend fun getTagHistory(block: suspend (Result<List<StockTag>>) -> Unit)

    suspend fun saveCacheStockTags(
        nowTime: Calendar,
        compareTime: Calendar,
        stockTags: List<StockTag>,
        block: suspend (Result<List<StockTag>>) -> Unit
    )

    suspend fun getStockTags(
        nowTime: Calendar,
        user: User,
        block: suspend (Result<List<StockTag>>) -> Unit
    )
}
