/*
 * Serves the popular-stock list from a record in shared preferences and refreshes it from the
 * server when needed. getPopularStock emits the filtered cached list first, then ends if that
 * record has stocks and has not expired; otherwise it calls getRemoteData, stores the response
 * through saveRemoteDate and emits the filtered server list. A collector therefore sees one or two
 * lists, and the first may be empty.
 */
package com.privovio.cunstomgroup.model.search.popular.usecase

import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.service.mobileocean.MobileServiceOceanImpl as MobileOceanWeb
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.requestbody.GetPopularStocksParam
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStock
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStockCollection
import com.privovio.cunstomgroup.model.popularstock.PopularStockRecord
import com.privovio.cunstomgroup.model.shared.SharedPreferencesManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.Calendar
import java.util.Locale

class PopularSearchUseCaseImpl(
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val oceanWeb: MobileOceanWeb
) : PopularSearchUseCase {

    /**
     * 取熱門搜尋的資料,若是本地資料不存在或是過期就會呼叫API取資料
     */
    override fun getPopularStock(
        apiParam: ApiParam,
        count: Int,
        marketType: Int,
        excludeCondition: Set<String>
    ): Flow<List<PopularStock>> {
        // The flow is cold, so each collection reads the stored record again and may call the
        // server again.
        return flow {
            val local: PopularStockRecord? = sharedPreferencesManager.getPopularStockJson()
            val expiredTimeForLocalCache: Int? = local?.expiredTime
            val localStocks: List<PopularStock>? = local?.stocks
            //過濾本地資料後,emit
            emit(filterData(localStocks, excludeCondition))
            //判斷本地資料是否存在或是過期,若存在且未過期則不再取遠端資料,且結束flow
            expiredTimeForLocalCache?.let {
                // Expiry is compared in epoch seconds: with expiredTime 1000, a current time of
                // 1000 ends the flow and 1001 goes on to fetch. A null expiredTime or a null stock
                // list also leads to a fetch.
                if (expiredTimeForLocalCache >= Calendar.getInstance(Locale.TAIWAN).timeInMillis / 1000 && localStocks != null) {
                    return@flow
                }
            }
            // getOrThrow turns a failed call into an exception thrown to the collector, after the
            // cached list has already been emitted and without changing the stored record.
            val fromApi: PopularStockCollection = getRemoteData(
                apiParam = apiParam,
                count = count,
                marketType = marketType
            ).getOrThrow()
            //儲存遠端資料
            saveRemoteDate(fromApi)
            //過濾遠端資料後,emit
            emit(filterData(fromApi.stocks, excludeCondition))
        }
    }


    /**
     * 呼叫API取得熱門搜尋資料
     */
    internal suspend fun getRemoteData(
        apiParam: ApiParam,
        count: Int,
        marketType: Int
    ): Result<PopularStockCollection>{
        val param = GetPopularStocksParam(
            count = count,
            marketType = marketType
        )
        return oceanWeb.getPopularStocks(
            apiParam = apiParam,
            getPopularStocksParam = param
        )
    }

    /**
     * 儲存遠端資料
     */
    private fun saveRemoteDate(popularStockCollection: PopularStockCollection) {
        // A null or empty server list is not stored, so the older record stays, though the empty
        // server result is still emitted.
        if (popularStockCollection.stocks.isNullOrEmpty().not()) {
            val currentSecond: Long =
                Calendar.getInstance(Locale.TAIWAN).timeInMillis / 1000
            // Expiry is now plus updatedInSeconds, e.g. 5000 + 600 = 5600; a null interval makes
            // expiry equal to now, so the record passes the check only within that same second.
            val expiredTime: Int =
                (currentSecond + (popularStockCollection.updatedInSeconds ?: 0)).toInt()
            val localData = PopularStockRecord(
                stocks = popularStockCollection.stocks,
                expiredTime = expiredTime
            )
            sharedPreferencesManager.setPopularStockJson(localData)
        }
    }

    /**
     * 過濾資料
     */
    private fun filterData(
        stocks: List<PopularStock>?,
        excludeCondition: Set<String>
    ): List<PopularStock> {
        if (stocks == null) return emptyList()
        // Drops null entries, entries missing name, key or ranking, and any whose key is in
        // excludeCondition; e.g. keys A, B and C, with B excluded and C lacking a name, leave only
        // A.
        return stocks
            .filterNotNull()
            .filter { stock ->
                stock.name != null && stock.key != null && stock.ranking != null && !excludeCondition.contains(
                    stock.key
                )
            }
    }
}
