/*
 * Fetches the stock tag list from the real-time aftermarket service and turns its table-shaped
 * reply into StockTag objects. Only getStockTags does work; the cache, history and save members
 * throw at once because this remote source keeps no local list. getStockTags finds the two needed
 * columns by their header titles, reads each row at those column indexes, and hands the tag list
 * or a CommunityError to the caller's block as a Result.
 */
package com.privovio.community.source.remote

import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarket
import com.privovio.community.source.CommunityError
import com.privovio.community.source.LabelStockDataSource
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.head.StockTag
import retrofit2.HttpException
import java.util.Calendar
import kotlin.coroutines.cancellation.CancellationException

class RemoteLabelStockDataSource(
    private val realTimeAfterMarket: MobileServiceRealTimeAfterMarket
) : LabelStockDataSource {

    override fun getCacheStockTags(): List<StockTag> {
        // Throwing instead of returning an empty list means a caller cannot silently mistake "no
        // cache here" for "no tags".
        throw CommunityError(
            code = CommunityError.Code.ILLEGAL,
            api = CommunityError.API.GET_CACHE_STOCK_TAGS,
            exception = IllegalArgumentException(
                "No cache list in Remote."
            )
        )
    }

    override suspend fun getTagHistory(block: suspend (Result<List<StockTag>>) -> Unit) {
        throw CommunityError(
            code = CommunityError.Code.ILLEGAL,
            api = CommunityError.API.GET_LABEL_STOCK_HISTORY,
            exception = IllegalArgumentException(
                "No History list in Remote."
            )
        )
    }

    override suspend fun saveCacheStockTags(
        nowTime: Calendar,
        compareTime: Calendar,
        stockTags: List<StockTag>,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // Unlike the other unsupported members, this throws a plain IllegalArgumentException, not
        // a CommunityError.
        throw IllegalArgumentException("Don't do the save action in remote.")
    }

    override suspend fun getStockTags(
        nowTime: Calendar,
        user: User,
        block: suspend (Result<List<StockTag>>) -> Unit
    ) {
        // This request runs inside the try, so any exception it throws becomes a failed Result.
        val result: Result<List<StockTag>> = try {
        // Every query argument except the user's credentials is fixed, so each call asks for the
        // same data group.
        val response = realTimeAfterMarket.getDtno(
            groupId = 4210983L,
            g = "",
            hd = "",
            hdm = "",
            key = 0,
            appId = user.appId,
            guid = user.guid,
            authToken = user.authToken
        )

            if (!response.isSuccessful) {
                throw CommunityError(
                    code = CommunityError.Code.SERVER,
                    api = CommunityError.API.GET_STOCK_TAGS,
                    exception = HttpException(response)
                )
            } else {
                val body = response.body()
                val titleList = body?.title
                val dataList = body?.data
                // A 2xx reply missing its body, title row or data rows is still reported as a
                // SERVER error.
                if (body == null || titleList == null || dataList == null) {
                    throw CommunityError(
                        code = CommunityError.Code.SERVER,
                        api = CommunityError.API.GET_STOCK_TAGS,
                        exception = HttpException(response)
                    )
                }

                val parseKeyList = mutableListOf<Int>()
                // Indexes are stored in column order, not match order, so whichever recognised
                // title comes first supplies stockKey; titles [x, code title, y, name title] give
                // [1, 3].
                titleList.forEachIndexed { index, title ->
                    when (title) {
                        "股票代號" -> {
                            parseKeyList.add(index)
                        }
                        "股票名稱" -> {
                            parseKeyList.add(index)
                        }
                    }
                }
                // A missing title gives fewer than two matches and a repeated title gives more;
                // both fail as SERVER errors.
                if (parseKeyList.size != 2) {
                    throw CommunityError(
                        code = CommunityError.Code.SERVER,
                        api = CommunityError.API.GET_STOCK_TAGS,
                        exception = HttpException(response)
                    )
                }

                val tags = mutableListOf<StockTag>()
                dataList.forEach { data ->
                    data?.let {
                        val region = it[parseKeyList[0]]
                        val name = it[parseKeyList[1]]
                        val tag = StockTag(
                            stockKey = region,
                            stockName = name
                        )
                        tags.add(tag)
                    }
                }
                Result.success(tags)
            }
        } catch (throwable: Throwable) {
            // Rethrown so coroutine cancellation still stops the caller instead of becoming a
            // failed Result.
            if (throwable is CancellationException) throw throwable
            throwable.printStackTrace()
            if (throwable is CommunityError) {
                Result.failure(throwable)
            } else {
                Result.failure(
                    CommunityError(
                        code = CommunityError.Code.NETWORK,
                        api = CommunityError.API.GET_STOCK_TAGS,
                        exception = throwable
                    )
                )
            }
        }
        // The block is called once, outside the try, so an exception thrown by the block itself is
        // not turned into a Result.
        block.invoke(result)
    }
}
