/*
 * Fetches the all-stock table from the after-market service and turns its rows into search
 * entries.
 */
package com.privovio.cunstomgroup.model.search

import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarketImpl as RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.recyclerview.search.SearchEntry

/**
 * Reads the table of every listed stock's key and name, which search and stock names work from.
 */
class SearchApi(private val searchImpl: RealTimeAfterMarketWeb) {

    suspend fun fetchStockList(apiParam: MemberApiParam): Result<List<SearchEntry>> =
        searchImpl.getDtno(apiParam = apiParam, groupId = ALL_STOCK_DTNO).mapCatching { table ->
            val title = table.title ?: throw EmptyBodyException()
            // The title row names the columns, so key and name are found by header text, not fixed
            // positions. A missing title or column throws EmptyBodyException, which mapCatching
            // turns into a failed result.
            val keyIndex = title.indexOf(TITLE_KEY)
            val nameIndex = title.indexOf(TITLE_NAME)
            if (keyIndex == -1 || nameIndex == -1) throw EmptyBodyException()
            table.data.orEmpty().mapNotNull { row ->
                val key = row?.getOrNull(keyIndex) ?: return@mapNotNull null
                val name = row.getOrNull(nameIndex) ?: return@mapNotNull null
                SearchEntry(key, name, TW_MARKET_TYPE)
            }
        }

    companion object {
        private const val ALL_STOCK_DTNO = 4210983L
        private const val TITLE_KEY = "股票代號"
        private const val TITLE_NAME = "股票名稱"
        private const val TW_MARKET_TYPE = 0
    }
}
