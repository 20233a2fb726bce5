/*
 * Keeps one provider per tag. The stock list is fetched once through the API under a mutex and
 * cached, and search filters that cached list in memory. History calls go to the DAO on the given
 * dispatcher.
 */
package com.privovio.cunstomgroup.model.search

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.search.room.SearchDao
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.recyclerview.search.SearchEntry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Search and search history for one user ([tag]); the stock list is fetched once and kept.
 */
class SearchProvider private constructor(
    private val tag: String,
    private val api: SearchApi,
    private val dao: SearchDao,
    private val dispatcher: CoroutineDispatcher
) {

    private val mutex = Mutex()
    private var stockList: List<SearchEntry>? = null

    suspend fun getStockList(apiParam: MemberApiParam): Result<List<SearchEntry>> =
        withContext(dispatcher) {
            // The mutex makes concurrent first calls wait, so the list is fetched once and later
            // waiters get the cache.
            mutex.withLock {
                // Returning from inside withLock still releases the lock.
                stockList?.let { return@withContext Result.success(it) }
                // A failure isn't cached, so the next call fetches again.
                api.fetchStockList(apiParam).onSuccess { stockList = it }
            }
        }

    /**
     * Keys that start with [key] come first, then names that contain it; both keep the table's
     * order.
     */
    suspend fun search(apiParam: MemberApiParam, key: String): Result<List<SearchEntry>> {
        val query = key.trim()
        return getStockList(apiParam).map { list ->
            if (query.isEmpty()) return@map emptyList()
            val byKey = list.filter { it.key.startsWith(query, ignoreCase = true) }
            // The second filter excludes key matches, so no entry appears twice. For query "12",
            // key "1234" lands in the first part, while key "5678" named "AB12" lands in the
            // second.
            byKey + list.filter {
                !it.key.startsWith(query, ignoreCase = true) && it.name.contains(query, ignoreCase = true)
            }
        }
    }

    suspend fun getHistory(sourceType: StockSourceType): List<SearchEntry> =
        withContext(dispatcher) { dao.getHistory(tag, sourceType) }

    suspend fun addHistory(sourceType: StockSourceType, entry: SearchEntry): List<SearchEntry> =
        withContext(dispatcher) {
            dao.insert(tag, sourceType, entry, System.currentTimeMillis())
            dao.getHistory(tag, sourceType)
        }

    suspend fun clearHistory(sourceType: StockSourceType) =
        withContext(dispatcher) { dao.clear(tag, sourceType) }

    companion object {
        private val instances = mutableMapOf<String, SearchProvider>()

        /**
         * Reuses the tag's instance only while it has the same DAO; otherwise a new instance
         * replaces it. A reused instance keeps the api and dispatcher it was first built with.
         */
        @Synchronized
        fun getInstance(
            tag: String,
            api: SearchApi,
            dao: SearchDao,
            dispatcher: CoroutineDispatcher
        ): SearchProvider = instances[tag]?.takeIf { it.dao === dao }
            ?: SearchProvider(tag, api, dao, dispatcher).also { instances[tag] = it }
    }
}
