/*
 * Loads a stock's shareholder-distribution records and price records on an IO scope, turns
 * consecutive distribution records into ratio differences, and posts the result as one State.
 * updateStockID must run first, because updateRevealType and the query methods read the last
 * posted State and return early or null without it. The reveal type comes from a per-stock choice
 * persisted through StorageCacheManager, or else from the closing price. That choice lives in an
 * ArrayMap shared between the main thread and IO coroutines, so every access holds its lock.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.utility.StorageCacheManager
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.privovio.laochien.model.DtNo13233174
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class StockRightsViewModel : ViewModel() {

    companion object {
        /**
         * The whole per-stock map is stored under this single key.
         */
        private const val LAST_OPERATE_KEY = "LastRevealTypeKey"
    }

    /**
     * 一些從 [Result] 取出來的格式化資料
     *
     * @param shouldUpdateRevealTypeSelector 是否要更新 UI 選單，同步 [revealLargeTraderType]
     *
     * @param revealLargeTraderType 要顯示在表格的股權級距
     *
     * @param groupDtNo13233174 取得股價列表
     *
     * @param tableShareHolderRatioModel 與上一筆相減後的股權資料，需要給表格顯示用
     *
     * @param chartShareHolderRatioModel 依日期排序的相減後股權資料，需要給股權圖表顯示用
     */
    data class State(
        var shouldUpdateRevealTypeSelector: Boolean,
        var revealLargeTraderType: LargeTraderRevealType?,
        val tableShareHolderRatioModel: List<ShareHolderRatioModel>,
        val groupDtNo13233174: List<DtNo13233174>,
        val chartShareHolderRatioModel: List<ShareHolderRatioModel>
    )

    //for UI
    val state = MutableLiveData<State>()
    val isLoading = MutableLiveData<Boolean>(false)
    val showTip = MutableLiveData<Unit>()

    private var mStockId: String = ""
    /**
     * Filled from storage on the first read and written on each selector change; keyed by stock
     * id.
     */
    private val cachedLastRevealTypeMap = ArrayMap<String, LargeTraderRevealType>()

    /**
     * Uses a scope of its own rather than the ViewModel's, so onCleared has to cancel it.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private var loadJob: Job? = null
    private val hasWatchTipKey: String = "hasWatchStockRightTipKey"

    fun updateStockID(stockId: String) {
        // LiveData.setValue requires the main thread, so this method must be called there.
        isLoading.value = true
        mStockId = stockId

        // Cancelling the previous load, together with ensureActive below, stops a slower earlier
        // request from posting over a newer stock.
        loadJob?.cancel()
        loadJob = scope.launch {
            val groupHolderDateRatioMap = mutableListOf<ShareHolderRatioModel>()
            val groupDtNo13233174 = mutableListOf<DtNo13233174>()

            // A saved choice for this stock wins; null means none is saved.
            var targetLargeTraderRevealType = getStoreTypeData(targetID = stockId)

            val getHolderStructureAttempt = StockDetailRepository.getDtNo13233313(targetId = stockId)

            if (getHolderStructureAttempt is Result.Success) {
                val allShareHolderInfo = getHolderStructureAttempt.data
                for (index in allShareHolderInfo.indices) {

                    // Each record is diffed against the next one, so N records give N-1 models and
                    // zero or one record gives an empty list. For example, over100 ratios of 12.5
                    // and 12.0 give 0.5.
                    if (index != allShareHolderInfo.lastIndex) {
                        val currentWeekData = allShareHolderInfo[index]
                        val lastWeekData = allShareHolderInfo[index + 1]

                        val subtractHolderInfo = ShareHolderRatioModel(
                            over100LargeTraderChangeRatio = currentWeekData.over100DepositoryRatio - lastWeekData.over100DepositoryRatio,
                            over200LargeTraderChangeRatio = currentWeekData.over200DepositoryRatio - lastWeekData.over200DepositoryRatio,
                            over400LargeTraderChangeRatio = currentWeekData.over400DepositoryRatio - lastWeekData.over400DepositoryRatio,
                            over1000LargeTraderChangeRatio = currentWeekData.over1000DepositoryRatio - lastWeekData.over1000DepositoryRatio,
                            below100SmallTraderChangeRatio = currentWeekData.below100DepositoryRatio - lastWeekData.below100DepositoryRatio,
                            dtNo13233313 = currentWeekData
                        )

                        groupHolderDateRatioMap.add(subtractHolderInfo)

                    }
                }
            }

            val getDtNo13233174Attempt = StockDetailRepository.getDtNo13233174(targetId = stockId)
            if (getDtNo13233174Attempt is Result.Success) {
                // After sorting by ascending date, defaultRevealType sees the earliest close.
                val closePriceList = getDtNo13233174Attempt.data.sortedBy {
                    it.date
                }
                // The default is computed only when nothing is saved and the price fetch
                // succeeded; otherwise the type stays as loaded, possibly null.
                targetLargeTraderRevealType =
                    targetLargeTraderRevealType ?: defaultRevealType(closePriceList)

                groupDtNo13233174.addAll(closePriceList)
            }

            // Passing true asks the UI to resync its selector. The table list keeps fetch order,
            // while the chart list is the same models sorted by date.
            val result = State(
                true,
                targetLargeTraderRevealType,
                groupHolderDateRatioMap,
                groupDtNo13233174,
                groupHolderDateRatioMap.sortedBy {
                    it.dtNo13233313.date
                }
            )
            // Throws if this job was cancelled, so stale data is never posted.
            ensureActive()
            state.postValue(result)
            isLoading.postValue(false)
        }
    }

    fun updateRevealType(largeTraderRevealType: LargeTraderRevealType?) {
        // Does nothing until a first load has posted a State.
        val lastState = state.value ?: return

        // Choosing the same type again skips the repost and the save.
        if (lastState.revealLargeTraderType == largeTraderRevealType)
            return

        // Null falls back to the price-based default and makes the selector resync. A non-null
        // value came from the selector, which already shows it.
        if (largeTraderRevealType == null) {
            //init with default value
            lastState.revealLargeTraderType = defaultRevealType(lastState.groupDtNo13233174)
            lastState.shouldUpdateRevealTypeSelector = true
        } else {
            lastState.revealLargeTraderType = largeTraderRevealType
            lastState.shouldUpdateRevealTypeSelector = false
        }
        // The same State instance is mutated and reposted.
        state.postValue(lastState)

        synchronized(cachedLastRevealTypeMap) {
            // Stores null when reset, so the next load recomputes the default. The key is the most
            // recently requested stock.
            cachedLastRevealTypeMap[mStockId] = largeTraderRevealType
        }

        scope.launch {
            // Holding the lock while serializing keeps the map from changing mid-write.
            synchronized(cachedLastRevealTypeMap) {
                StorageCacheManager.putObject(
                    LAST_OPERATE_KEY,
                    cachedLastRevealTypeMap
                )
            }
        }

    }

    /**
     * 取得股權總覽中比較資料(跟上一周持股比例做比較)
     */
    fun queryChartShareHolderModel(index: Int): ShareHolderRatioModel? {
        val lastState = state.value ?: return null
        // Returns null for an out-of-range index.
        return lastState.chartShareHolderRatioModel.getOrNull(index)
    }

    /**
     * 取得股權總覽中股價和交易量
     */
    fun queryDtNo13233174(index: Int): DtNo13233174? {
        val lastState = state.value ?: return null
        return lastState.groupDtNo13233174.getOrNull(index)
    }

    fun checkWatchedTip() {
        // The flag is saved before emitting, so the tip is shown only once per install.
        if (!StorageCacheManager.exists(hasWatchTipKey)) {
            StorageCacheManager.putBoolean(hasWatchTipKey, true)
            showTip.value = Unit
        }
    }

    private fun defaultRevealType(groups: List<DtNo13233174>?): LargeTraderRevealType? {

        // Returns null for an empty list or a null close. For example, a close above 200 gives
        // OVER_100, exactly 200 gives OVER_200, 150 gives OVER_400, and anything below 100 gives
        // OVER_1000.
        return groups?.firstOrNull()?.closePrice?.let { closePrice ->
            when {
                closePrice > 200 -> LargeTraderRevealType.OVER_100
                closePrice >= 200 -> LargeTraderRevealType.OVER_200
                closePrice >= 100 -> LargeTraderRevealType.OVER_400
                closePrice >= 50 -> LargeTraderRevealType.OVER_1000
                else -> LargeTraderRevealType.OVER_1000
            }
        }
    }

    private fun getStoreTypeData(targetID: String): LargeTraderRevealType? {

        if (!StorageCacheManager.exists(LAST_OPERATE_KEY)) {
            return null
        }

        return synchronized(cachedLastRevealTypeMap) {
            // Storage is read only while the memory map is empty; later calls use memory. A failed
            // read returns null.
            if (cachedLastRevealTypeMap.isEmpty()) {
                val type = object : TypeToken<ArrayMap<String, LargeTraderRevealType>>() {}.type
                (StorageCacheManager.getObject<ArrayMap<String, LargeTraderRevealType>>(
                    LAST_OPERATE_KEY,
                    type
                ) as? ArrayMap<String, LargeTraderRevealType>)?.let {
                    cachedLastRevealTypeMap.putAll(it)
                } ?: return null
            }

            // Returns null for stocks with no saved choice.
            cachedLastRevealTypeMap[targetID]
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops in-flight loads and pending saves.
        scope.cancel()
    }

}
