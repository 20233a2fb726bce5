/*
 * Holds the state for a screen that lists brokers ranked for one stock over a chosen period. The
 * stock id and the period are merged into triggerFetchData, which emits the pair that fetchData
 * takes. fetchData loads a trading day and then the broker list for it, and publishes the sorted
 * brokers, a loading flag and an empty-data flag. data pairs those brokers with the last posted
 * stock price, and a one-time tip and a stock-detail relay are kept alongside.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.utility.StorageCacheManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.privovio.laochien.extension.combine
import com.privovio.laochien.model.Broker
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import com.jakewharton.rxrelay2.BehaviorRelay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WinnerBrokerViewModel : BaseViewModel() {
    /**
     * 當前這檔股票名稱
     */
    var currentStockName: String? = null

    /**
     * Holds the last fetch so the next fetchData call and onCleared can cancel it.
     */
    private var job: Job? = null
    private val currentStockId = MutableLiveData<String>()

    private val stockPrice = MutableLiveData<Float>()

    /**
     * Starts at ONE_MONTH so triggerFetchData has a period before setEndCycle is ever called.
     */
    private val endCycle = MutableLiveData<EndCycle>(EndCycle.ONE_MONTH)

    //region loading
    private val _isLoadingData = MutableLiveData<Boolean>()
    val isLoadingData: LiveData<Boolean> = Transformations.map(_isLoadingData) { it }
    private val _brokers = MutableLiveData<List<Broker>>()
    private val brokers: LiveData<List<Broker>> = Transformations.map(_brokers) { it }

    /**
     * A null broker list, such as the reset at the start of fetchData, shows as an empty list,
     * while the price stays null until setStockPrice posts one.
     */
    val data: LiveData<Pair<List<Broker>, Float?>> = Transformations.map(combine(brokers, stockPrice)) {
        (it.first ?: emptyList()) to it.second
    }
    /**
     * Either part of the pair can be null until it has been set, and fetchData returns early in
     * that case.
     */
    val triggerFetchData: LiveData<Pair<String?, EndCycle?>> = Transformations.map(combine(currentStockId, endCycle)) {
        it
    }

    private val _showTip = MutableLiveData<Unit>()
    val showTip: LiveData<Unit> = Transformations.map(_showTip) {}
    private val hasWatchedTipKey = "has_watch_winner_broker_tip"

    /**
     * 是否無資料
     */
    private val _showDataIsEmpty = MutableLiveData<Boolean>()
    val showDataIsEmpty: LiveData<Boolean> = Transformations.map(_showDataIsEmpty) { it }
    //endregion

    fun fetchData(pair: Pair<String?, EndCycle?>) {
        // Cancels the earlier request before the new one starts.
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            // 開啟 loading
            _isLoadingData.postValue(true)

            // region reset
            _showDataIsEmpty.postValue(false)
            // Clearing the list makes data show an empty list while loading, instead of the
            // previous stock's brokers.
            _brokers.postValue(null)
            // endregion

            val (stockId, _endCycle) = pair
            // A missing id or period stops the load without raising the empty-data flag.
            if (stockId.isNullOrBlank() || _endCycle == null) {
                _isLoadingData.postValue(false)
                return@launch
            }
            val tradinDayResult = StockDetailRepository.getChipKTradingDay(stockId)
            // A failed trading-day lookup is shown the same way as an empty result.
            if (tradinDayResult !is Result.Success) {
                _isLoadingData.postValue(false)
                _showDataIsEmpty.postValue(true)
                return@launch
            }

            val tradingDay = tradinDayResult.data
            val numberOfPeriods = _endCycle.numberOfPeriods
            // The trading day from the previous call is the reference point, and the selected
            // cycle gives how many periods to read.
            val brokerResult = StockDetailRepository.getChipKBrokerInfo(stockId, tradingDay, numberOfPeriods)
            if (brokerResult is Result.Success) {
                val brokerList = brokerResult.data
                // Sorts ascending by rank, so rank 1 comes before rank 2.
                val sortedList = brokerList.sortedBy { it.rank }
                _brokers.postValue(sortedList)
                _isLoadingData.postValue(false)
            } else {
                _isLoadingData.postValue(false)
                _showDataIsEmpty.postValue(true)
            }
        }
    }

    /**
     * 設定股票代碼
     *
     * @param stockId StockId
     */
    fun setStockId(stockId: String) {
        currentStockId.postValue(stockId)
    }

    /**
     * 設定查詢天數
     *
     * @param endCycle EndCycle
     */
    fun setEndCycle(endCycle: EndCycle) {
        // Uses value rather than postValue, so this must run on the main thread, and the change
        // reaches triggerFetchData immediately.
        this.endCycle.value = endCycle
    }

    /**
     * 設定股價
     *
     * @param stockPrice Float
     */
    fun setStockPrice(stockPrice: Float) {
        this.stockPrice.postValue(stockPrice)
    }

    /**
     * 設定股票名稱
     *
     * @param stockName String
     */
    fun setStockName(stockName: String) {
        this.currentStockName = stockName
    }

    /**
     * 檢查是否看過提示
     */
    fun checkWatchedTip() {
        viewModelScope.launch(Dispatchers.IO) {
            // The key's presence, not its stored value, decides whether the tip shows, so it is
            // posted only the first time the key is missing.
            if (StorageCacheManager.exists(hasWatchedTipKey).not()) {
                StorageCacheManager.putBoolean(hasWatchedTipKey, true)
                _showTip.postValue(Unit)
            }
        }
    }

    //region 股票明細
    /**
     * 股票明細
     */
    val relayStockDetail = BehaviorRelay.create<SymbolStockDetail>()

    /**
     * 更新股票明細
     *
     * @param stockDetail SymbolStockDetail
     */
    fun updateStockDetail(stockDetail: SymbolStockDetail) {
        // BehaviorRelay keeps the latest detail and replays it to each new subscriber.
        relayStockDetail.accept(stockDetail)
    }
    //endregion

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
    }
}
