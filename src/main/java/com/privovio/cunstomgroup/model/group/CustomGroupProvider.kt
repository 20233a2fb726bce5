/*
 * Keeps an in-memory cache of custom groups, each a docNo, a name and a stock list, and sends
 * every change to apiImpl before it touches the cache. Each public call runs on operatorDispatcher
 * and returns a snapshot copy of the cache. Changes go through a matching on… method that edits
 * the cache under mutex once the server answers. Loads from the server are guarded by isFetching,
 * so each instance runs only one refresh or fetch at a time, and each load stamps timeMark, which
 * isCacheValid checks against a one-minute window. The cache, timeMark and isDataChange live in
 * the companion object, so all instances share them, while each instance has its own mutex and
 * isFetching.
 */
package com.privovio.cunstomgroup.model.group

import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 自選資料的資料提供者，通過[apiImpl]來獲取資料。
 * 此Provider 藉由快取的概念，一分鐘內只會讓呼叫端拿到同樣的資料。
 *
 * @property apiImpl 執行API動作的實作物件。
 * @property operatorDispatcher 執行續調度器，預設為多執行緒。
 */
class CustomGroupProvider(
    private val apiImpl: ICustomGroupApi,
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ICustomGroupProvider {

    /**
     * Reads the shared isDataChange flag. The cache edits after add, delete, sort, rename and
     * stock changes set it, and so does a fetch with isInit true; only clearData clears it.
     */
    override fun hasDataChange(): Boolean {
        return isDataChange
    }

    /**
     * Returns a copy made without checking whether the cache is still valid, so it may be stale or
     * empty.
     */
    override fun getCacheData(): List<CustomGroupData> {
        return cacheData.toList()
    }

    /**
     * Serializes the check-and-set of isFetching and every edit of cacheData. The Mutex is not
     * reentrant, so code that holds it must not call anything that takes it again.
     */
    private val mutex = Mutex()

    /**
     * 快取有效或正在從Server 取得資料時直接回傳快取，否則先從Server 刷新快取。
     */
    override suspend fun getData(): List<CustomGroupData> {

        // Reloads only when the cache has expired and no load is running; every branch ends by
        // returning a copy of cacheData.
        return withContext(operatorDispatcher) {
            if (isCacheValid()) {
                cacheData.toList()
            } else {
                // While another load is in flight, the current cache is returned at once, possibly
                // stale or empty, instead of waiting for that load.
                when (isFetching) {
                    true -> cacheData.toList()
                    false -> {
                        // The Result is discarded, so after a server failure or a double-fetch
                        // rejection the old cache is returned unchanged.
                        refreshCacheFromServer()
                        cacheData.toList()
                    }
                }
            }
        }
    }

    override fun isCacheValid(): Boolean {
        // timeInMillis is epoch milliseconds, so the locale does not change the result. With
        // timeMark at T, a call at T+60,000 is still valid and one at T+60,001 is not; a timeMark
        // of 0 always reads as expired.
        val calendar = Calendar.getInstance(Locale.TAIWAN)
        return calendar.timeInMillis - timeMark <= CACHE_VALID
    }

    /**
     * Setting timeMark to 0 makes isCacheValid false, so the next getData goes to the server.
     */
    override suspend fun clearData() = withContext(operatorDispatcher) {
        mutex.withLock {
            timeMark = 0
            isDataChange = false
            cacheData.clear()
        }
    }

    /**
     * Belongs to each instance and is changed only while mutex is held, so two providers can load
     * into the shared cache at the same time.
     */
    private var isFetching = false

    override suspend fun refreshCacheFromServer(): Result<List<CustomGroupData>> {
        return withContext(operatorDispatcher) {

            // Testing and setting the flag inside one lock means only one of two concurrent
            // callers gets true. The network call itself runs outside the lock, so cache edits are
            // not blocked while it waits.
            val result = mutex.withLock {
                if (isFetching) {
                    false
                } else {
                    isFetching = true
                    true
                }
            }

            if (!result) {
                // The second caller fails with the double-fetch message and leaves the cache and
                // the flag untouched.
                return@withContext Result.failure(generateDoubleFetchException())
            }

            try {
                val serverResult = apiImpl.fetchCustomGroupRefreshCache()

                // fold is inline, so return@withContext in onFailure leaves the whole call with
                // the server error; the finally block still runs. On success,
                // onUpdateCustomGroupCache takes mutex itself, which works only because the lock
                // is not held here.
                serverResult.fold(
                    onSuccess = { response ->
                        onUpdateCustomGroupCache(response)
                    },
                    onFailure = { error ->
                        return@withContext Result.failure(error)
                    }
                )
            } finally {
                // In a cancelled coroutine the suspending lock call would throw, so the release
                // runs in NonCancellable to make sure the lock is reached.
                withContext(NonCancellable) {
                    mutex.withLock {
                        // The flag is cleared on every path, failure and cancellation included.
                        // Otherwise every later fetch would fail as a double fetch.
                        isFetching = false
                    }
                }
            }
            // Reached only on success, after the flag has been cleared, and returns the cache as
            // just replaced.
            Result.success(cacheData.toList())
        }
    }

    /**
     * Follows the same guard and release pattern as refreshCacheFromServer but calls a different
     * API. isInit decides whether the reload counts as a data change.
     */
    override suspend fun fetchCustomGroupFromServer(isInit: Boolean): Result<List<CustomGroupData>> {
        return withContext(operatorDispatcher) {

            val result = mutex.withLock {
                if (isFetching) {
                    false
                } else {
                    isFetching = true
                    true
                }
            }

            if (!result) {
                return@withContext Result.failure(generateDoubleFetchException())
            }

            try {
                val serverResult = apiImpl.fetchCustomGroupFromServer()

                // onFetchCustomGroupFromServer replaces the whole cache and restamps timeMark.
                serverResult.fold(
                    onSuccess = { response ->
                        onFetchCustomGroupFromServer(isInit, response)
                    },
                    onFailure = { error ->
                        return@withContext Result.failure(error)
                    }
                )
            } finally {
                // Same NonCancellable release as in refreshCacheFromServer, so a cancelled or
                // failed fetch does not block later loads.
                withContext(NonCancellable) {
                    mutex.withLock {
                        isFetching = false
                    }
                }
            }
            Result.success(cacheData.toList())
        }
    }

    /**
     * No isTaskSuccess check is made here. The new group takes the docNo and groupName from the
     * response and is appended with an empty stock list.
     */
    override suspend fun addCustomGroup(docName: String): Result<List<CustomGroupData>> {
        return withContext(operatorDispatcher) {
            val action = apiImpl.addCustomGroup(docName)
            action.fold(
                onSuccess = { response ->
                    onAddCustomGroup(response.docNo, response.groupName)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    override suspend fun deleteCustomGroup(docNo: Int): Result<List<CustomGroupData>> {
        return withContext(operatorDispatcher) {
            val action = apiImpl.deleteCustomGroup(docNo)

            // The cache changes only when the response reports task success. If that removal
            // empties the cache, onDeleteCustomGroup reloads it from the server before this call
            // returns.
            action.fold(
                onSuccess = {
                    onDeleteCustomGroup(it.isTaskSuccess(), it.docNo)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    override suspend fun sortCustomGroup(docNoList: List<Int>): Result<List<CustomGroupData>> {
        return withContext(operatorDispatcher) {
            val action = apiImpl.sortCustomGroup(docNoList)
            // The new order comes from the response's docNos, not from the docNoList argument.
            action.fold(
                onSuccess = {
                    onSortCustomGroup(it.isTaskSuccess(), it.docNos)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    override suspend fun renameCustomGroup(
        docNo: Int,
        newDocName: String
    ): Result<List<CustomGroupData>> {

        return withContext(operatorDispatcher) {
            val action = apiImpl.renameCustomGroup(docNo, newDocName)
            // The cache takes newName from the response, which may differ from the newDocName that
            // was sent.
            action.fold(
                onSuccess = {
                    onRenameCustomGroup(it.isTaskSuccess(), it.docNo, it.newName)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    override suspend fun addStockInGroup(
        docNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>> {

        return withContext(operatorDispatcher) {
            // Reads the group under the lock. An unknown docNo fails before any server call.
            val newObject = mutex.withLock {
                cacheData.find { it.docNo == docNo }
            } ?: return@withContext Result.failure(generateDocNoSyncNotFindException())

            val newStockList = mutableListOf<String>().apply {
                addAll(newObject.stockList)
                // commKey goes at the end of a copy of the list, and the cache keeps the old list
                // until the server confirms.
                add(commKey)
            }

            val action = apiImpl.addStockInGroup(newObject.copy(stockList = newStockList))
            action.fold(
                onSuccess = {
                    onAddStockInGroup(it.isTaskSuccess(), it.customGroupData)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }

    }

    override suspend fun deleteStockInGroup(
        docNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>> {

        return withContext(operatorDispatcher) {
            val newObject = mutex.withLock {
                cacheData.find { it.docNo == docNo }
            } ?: return@withContext Result.failure(generateDocNoSyncNotFindException())

            val newStockList = mutableListOf<String>().apply {
                addAll(newObject.stockList)
            }
            // remove drops only the first occurrence. When commKey is absent, the current cache is
            // returned as success with no server call.
            val isTargetCommKeyExist = newStockList.remove(commKey)
            if (!isTargetCommKeyExist) return@withContext Result.success(cacheData.toList())

            val action = apiImpl.deleteStockInGroup(newObject.copy(stockList = newStockList))
            action.fold(
                onSuccess = {
                    onDeleteStockInGroup(it.isTaskSuccess(), it.customGroupData)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }
    }

    override suspend fun sortStockInGroup(
        docNo: Int,
        stockList: List<String>
    ): Result<List<CustomGroupData>> {

        return withContext(operatorDispatcher) {
            val newObject = mutex.withLock {
                cacheData.find { it.docNo == docNo }
            } ?: return@withContext Result.failure(generateDocNoSyncNotFindException())

            // The given stockList replaces the group's list as a whole; it is not compared with
            // the cached one.
            val action = apiImpl.sortStockInGroup(newObject.copy(stockList = stockList))
            action.fold(
                onSuccess = {
                    onSortStockInGroup(it.isTaskSuccess(), it.customGroupData)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }

    }

    override suspend fun transferStockToAnotherGroup(
        fromNo: Int,
        toNo: Int,
        commKey: String
    ): Result<List<CustomGroupData>> {

        return withContext(operatorDispatcher) {
            // withLock is inline and releases the lock in a finally block, so returning from
            // withContext inside it still frees the mutex.
            val (fromData, toData) = mutex.withLock {
                val fromObject = cacheData.find { it.docNo == fromNo }?.copy()
                    ?: return@withContext Result.failure(generateDocNoSyncNotFindException())
                val newFromStockList = fromObject.stockList.toMutableList().apply {
                    // Removes only the first occurrence of commKey from the source copy.
                    remove(commKey)
                }
                val newFromData = fromObject.copy(stockList = newFromStockList)
                    ?: return@withContext Result.failure(generateDocNoSyncNotFindException())

                val toObject = cacheData.find { it.docNo == toNo }?.copy()
                    ?: return@withContext Result.failure(generateDocNoSyncNotFindException())
                val newToStockList = toObject.stockList.toMutableList().apply {
                    add(commKey)
                }
                val newToData = toObject.copy(stockList = newToStockList)
                    ?: return@withContext Result.failure(generateDocNoSyncNotFindException())

                Pair(newFromData, newToData)
            }

            // Both new versions go out in one call, and the cache is then patched with the
            // fromGroup and toGroup the server returns.
            val action = apiImpl.transferStockToAnotherGroup(fromData, toData)
            action.fold(
                onSuccess = {
                    onTransferStockToAnotherGroup(it.isTaskSuccess(), it.fromGroup, it.toGroup)
                    Result.success(cacheData.toList())
                },
                onFailure = {
                    Result.failure(it)
                }
            )
        }

    }

    /**
     * 用從Server 同步下來的自選股Data 更新快取。
     *
     * @param groupData 新同步下來的Data。
     * @return 若執行結果成功，則回傳true。
     */
    internal suspend fun onUpdateCustomGroupCache(groupData: List<CustomGroupData>): Boolean {
        // Returns the result of addAll, which is false for an empty groupData even though the
        // cache was still cleared and timeMark restamped.
        return withContext(operatorDispatcher) {
            mutex.withLock {
                cacheData.clear()
                val calendar =
                    Calendar.getInstance(Locale.TAIWAN)
                timeMark = calendar.timeInMillis
                cacheData.addAll(groupData)
            }
        }
    }

    internal suspend fun onFetchCustomGroupFromServer(
        isInit: Boolean,
        groupData: List<CustomGroupData>
    ): Boolean {
        return withContext(operatorDispatcher) {
            mutex.withLock {
                // Only an initial fetch marks the data as changed; a reload with isInit false
                // keeps the flag as it was.
                if (isInit) isDataChange = true
                cacheData.clear()
                val calendar =
                    Calendar.getInstance(Locale.TAIWAN)
                timeMark = calendar.timeInMillis
                cacheData.addAll(groupData)
            }
        }
    }

    internal suspend fun onAddCustomGroup(docNo: Int, docName: String): Boolean {
        return withContext(operatorDispatcher) {
            mutex.withLock {
                isDataChange = true
                // Returns the result of add on the shared list.
                cacheData.add(CustomGroupData(docNo, docName, listOf()))
            }
        }
    }

    internal suspend fun onDeleteCustomGroup(isSuccess: Boolean, docNo: Int) {
        withContext(operatorDispatcher) {

            // An unsuccessful task leaves the cache and isDataChange untouched.
            if (!isSuccess) return@withContext

            // True only when a group was actually removed and it was the last one; an unknown
            // docNo leaves everything as it was.
            val isCacheEmpty = mutex.withLock {
                val targetData = cacheData.find { it.docNo == docNo }
                if (targetData != null) {
                    isDataChange = true
                    cacheData.remove(targetData)
                    cacheData.isEmpty()
                } else {
                    false
                }
            }
            // 快取已清空時，於釋放鎖之後重新向Server 取得資料
            if (isCacheEmpty) {
                // The Result is ignored. If another load is already running, this call fails as a
                // double fetch and the cache stays empty until a later load.
                fetchCustomGroupFromServer(false)
            }
        }
    }

    internal suspend fun onSortCustomGroup(isSuccess: Boolean, docNoList: List<Int>) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                isDataChange = true
                // Maps each position in docNoList to that docNo's current index in the cache;
                // docNos not in the cache are skipped.
                val key = mutableMapOf<Int, Int>()
                docNoList.forEachIndexed { key1, docNo ->

                    cacheData.indexOfFirst { it.docNo == docNo }.apply {
                        if (this != -1) key[key1] = this
                    }

                }

                val newCacheData = mutableListOf<CustomGroupData>()

                // mutableMapOf keeps insertion order, which is docNoList order. Example: cache
                // [A(1), B(2), C(3)] and docNoList [3, 1] give key {0→2, 1→0} and a new cache [C,
                // A]; B is dropped because it is not listed.
                key.keys.forEach { index ->
                    key[index]?.let { value ->
                        newCacheData.add(cacheData[value])
                    }
                }

                // The cache is rebuilt from newCacheData, so only groups named in docNoList
                // remain.
                cacheData.clear()
                cacheData.addAll(newCacheData)

            }
        }
    }

    internal suspend fun onRenameCustomGroup(isSuccess: Boolean, docNo: Int, newDocName: String) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                // The flag is set even when docNo is not found and nothing is renamed.
                isDataChange = true
                cacheData.indexOfFirst { it.docNo == docNo }.apply {
                    if (this != -1) {
                        // Removing and reinserting at the same index keeps the group's position
                        // while swapping in the renamed copy.
                        val orgObj = cacheData.removeAt(this)
                        val newObj = orgObj.copy(docName = newDocName)
                        cacheData.add(this, newObj)
                    }
                }
            }

        }
    }

    internal suspend fun onAddStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                isDataChange = true
                // replaceOldData takes no lock itself, so it relies on the lock held here.
                replaceOldData(newData)
            }
        }
    }

    internal suspend fun onDeleteStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                isDataChange = true
                replaceOldData(newData)
            }
        }
    }

    internal suspend fun onSortStockInGroup(isSuccess: Boolean, newData: CustomGroupData) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                isDataChange = true
                replaceOldData(newData)
            }
        }
    }

    internal suspend fun onTransferStockToAnotherGroup(
        isSuccess: Boolean,
        fromData: CustomGroupData,
        toData: CustomGroupData
    ) {
        withContext(operatorDispatcher) {
            if (!isSuccess) return@withContext
            mutex.withLock {
                isDataChange = true
                // Both groups are patched under a single lock, so no reader holding the mutex sees
                // only one side of the transfer.
                replaceOldData(fromData)
                replaceOldData(toData)
            }
        }
    }

    /**
     * Switches to operatorDispatcher but does not lock; callers must already hold mutex, and
     * taking it here would deadlock them.
     */
    internal suspend fun replaceOldData(newData: CustomGroupData) {
        withContext(operatorDispatcher) {
            replaceOldDataInCache(newData)
        }
    }

    /**
     * 用[newData]來取代快取資料集合裡面的其中一筆資料
     *
     * @param newData 新的資料內容，會以docNo來當作sync key。
     */
    private fun replaceOldDataInCache(newData: CustomGroupData) {

        // Matches on docNo. Example: for cache [A, B, C] and a new B', the result is [A, B', C].
        // An unknown docNo returns early and leaves the cache unchanged.
        cacheData.indexOfFirst { newData.docNo == it.docNo }.let { index ->
            if (index == -1) return
            // Builds the replacement list in a copy, then refills the same shared list instance
            // rather than assigning a new one.
            val newCacheData = cacheData.toMutableList()
            newCacheData.removeAt(index)
            newCacheData.add(index, newData)

            cacheData.clear()
            cacheData.addAll(newCacheData)
        }
    }

    /**
     * Used when a docNo passed in by the caller has no group in the cache.
     */
    private fun generateDocNoSyncNotFindException(): IllegalArgumentException {
        return IllegalArgumentException(NOT_HAS_TARGET_DOC_NO_IN_CUSTOM_GROUPS)
    }

    /**
     * Returned to the second of two overlapping refresh or fetch calls.
     */
    private fun generateDoubleFetchException(): IllegalArgumentException {
        return IllegalArgumentException(DOUBLE_FETCH_IN_THE_SAME_TIME)
    }

    /**
     * Pairs the API point that failed with an optional cause and an optional ErrorCode; both of
     * these default to null.
     */
    data class Error(

        /**
         * 出錯的執行點。
         */
        val api: CustomGroupApi.API,

        /**
         * 在Api執行失敗時，會發生什麼樣的問題。
         */
        val originalError: Throwable? = null,

        /**
         * 錯誤訊息代碼。
         */
        val code: ErrorCode? = null
    )

    /**
     * 回報使用者在[CustomGroupDemoActivity]裡面不同頁面的UI狀態。
     */
    enum class PageType {

        /**
         * 主要展示頁面。
         * 可做到編輯自選區/編輯自選股功能。
         */
        MAIN,

        /**
         * 於[MAIN]頁面點選編輯自選區後顯示。
         * 可以編輯自選股名稱、增加自選區、移除自選區、拖曳自選區順序。
         */
        EDIT_CUSTOMGROUP,

        /**
         * 於[EDIT_CUSTOMGROUP]頁面點選新增自選區後顯示。
         * 於text file 輸入新的自選區名稱後點選確認按鈕。
         */
        SEARCH;
    }

    /**
     * 回報自選股API的錯誤狀況。
     */
    enum class ErrorCode {
        /**
         * 網路錯誤。
         */
        NETWORK,
        /**
         * 網路有通，但與Server 間存在錯誤。
         */
        SERVER,
        /**
         * Server 判斷目前的authToken 是不合法的，有可能是被別的裝置踢掉或是時間到期。
         */
        AUTHTOKEN_IN_VALID;
    }

    /**
     * Holds the cache state that all CustomGroupProvider instances share; it lives as long as the
     * class is loaded.
     */
    companion object {
        private const val NOT_HAS_TARGET_DOC_NO_IN_CUSTOM_GROUPS =
            "There is not target DocNo in customGroups."
        private const val DOUBLE_FETCH_IN_THE_SAME_TIME =
            "There is two fetch action in the same time."

        /**
         * 快取物件。
         * 不是唯一資料來源，需要確認快取是否有效。
         */
        internal val cacheData: MutableList<CustomGroupData> by lazy { mutableListOf() }

        /**
         * 快取的時效。
         * 60 * 1000 = 1min。
         */
        private const val CACHE_VALID: Int = 1 * 60 * 1000

        /**
         * 最後一次更新快取的時間。
         */
        @Volatile
        private var timeMark: Long = 0L

        /**
         * Written under mutex by the cache-edit methods and cleared only in clearData;
         * hasDataChange reads it.
         */
        private var isDataChange = false
    }
}
