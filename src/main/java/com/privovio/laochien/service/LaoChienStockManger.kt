/*
 * Keeps a process-wide cache of stock chips analysis, keyed by target code, current from REST
 * loads and WebSocket quotes. loadInitData combines the group-stock load, the signal list and a
 * chips analysis load, and only when all three succeed does it open the WebSocket and start the
 * observers. Quote batches collect in the queue inside instantGroup_38, are merged into the cache,
 * and for codes present in mLaochienData are pushed on updateItem. Signal status messages pass
 * through subjectConditionsQueue and set flags on matching filterConditions entries. Foreground
 * changes and clear() tear the subscriptions down through two CompositeDisposable groups.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.model.MonitorTarget
import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.AppService
import android.liqi.com.library.cmoney.client.service.CMPortalService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.WebSocketService
import android.liqi.com.library.manager.SharedManager
import android.util.ArrayMap
import com.privovio.laochien.App
import com.privovio.laochien.view.stocks.CustomData6274632
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Singleton registered with SharedManager as a SharedProtocol, whose clear() disposes every
 * subscription and drops the instance.
 */
class LaoChienStockManger private constructor(): SharedManager.SharedProtocol {

    companion object {
        private var private_instance: LaoChienStockManger? = null
        @get:JvmName("instanceProperty") val instance: LaoChienStockManger get() = getInstance()
        /**
         * After clear() sets private_instance to null, the next call builds a fresh instance and
         * adds it to sharedInstances again.
         */
        fun getInstance() : LaoChienStockManger {
            if (private_instance == null) {
                private_instance = LaoChienStockManger()
                SharedManager.instance.sharedInstances.add(private_instance!!)
            }
            return private_instance!!
        }
    }

    /**
     * Once true, the before-09:00 reconnect in connectWebSocket never runs again; it is set by
     * that reconnect or by getDelayTimeMs when the last load came after 09:00.
     */
    var reloadForTimeDone = false
    /**
     * Read by getDelayTimeMs; while null, that method measures from 09:00 itself and returns 0.
     */
    var reloadNewestStockInfoTime: Date? = null

    /**
     * combineLatest runs the combiner once every source has emitted, and again on any later
     * emission. isDataLoadingSuccess is captured once per call, so a failure stays false for all
     * later combined results.
     */
    fun loadInitData(): Observable<Boolean> {
        var isDataLoadingSuccess = true

        // A missing guid or token is sent as an empty string here, whereas reloadNewestStockInfo
        // returns without requesting.
        val guid = UserService.instance.guid ?: ""
        val authToken = UserService.instance.authToken ?: ""

        return Observable.combineLatest(
            listOf(GroupStockService.getInstance().loadDataAndCheckIsRequestSuccess(),
            CMPortalService.instance.getSignals(),
            AppService.instance.getStockChipsAnalysis(guid, authToken))
        ) {
            // These casts are positional and must follow the order of the list passed to
            // combineLatest.
            val groupStocksRequestSuccess = it[0] as Boolean
            val getSignalsResult =
                it[1] as Result<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>, FuelError>
            val newestArray = it[2] as ArrayList<StockChipsAnalysis>

            // A failed group-stock load marks the result false, but the signals and chips data
            // below are still applied.
            if (!groupStocksRequestSuccess) { isDataLoadingSuccess = false }

            getSignalsResult.success { response ->
                if (response is ApiResult.Success) {
                    // filterConditions must be assigned first because the queue handler looks each
                    // message's code up in it.
                    filterConditions = response.data
                    handleSubjectConditionsQueue()
                }
            }
            getSignalsResult.failure {
                isDataLoadingSuccess = false
            }

            // An empty chips list counts as a failure and sends no recover event.
            if (newestArray.size > 0) {
                reloadNewestStockInfoTime = Date()
                // Existing entries are changed in place, so anyone holding the object sees new
                // values; null high, low and open become 0.0, while the other fields copy nulls as
                // they are.
                synchronized(cachedStockChipsAnalysis) {
                newestArray.forEach { newItem ->
                    cachedStockChipsAnalysis.get(newItem.target)?.let { oldItem ->
                        oldItem.hight = newItem.hight ?: 0.0
                        oldItem.low = newItem.low ?: 0.0
                        oldItem.open = newItem.open ?: 0.0
                        oldItem.updown = newItem.updown
                        oldItem.close = newItem.close
                        oldItem.volume = newItem.volume
                        oldItem.updownRatio = newItem.updownRatio
                        oldItem.thisWeekUpdownRatio = newItem.thisWeekUpdownRatio
                    } ?: run {
                        cachedStockChipsAnalysis.put(newItem.target, newItem)
                    }
                }
                }
                subjectRecoverEvent.onNext(Unit)
            } else { isDataLoadingSuccess = false }
        }.map { if (isDataLoadingSuccess){ conditionsWebSocket(); observeNewestStockInfo() }; isDataLoadingSuccess }
        .onErrorReturn{ false }
    }

    /**
     * disposables holds subscriptions that live until clear(); reconnectDisposables holds those
     * tied to one WebSocket session and is cleared on every reconnect.
     */
    private var disposables = CompositeDisposable()
    private val reconnectDisposables = CompositeDisposable()
    /**
     * Makes the empty-cache check in startUpdateStocks run only for the first quote batch.
     */
    private var hadBeenUpdate = false

    /**
     * subjectNewestStockInfo is a BehaviorSubject, so this subscriber also receives the last list
     * already emitted, if any, and merges it the same way loadInitData does.
     */
    private fun observeNewestStockInfo() {
        subjectNewestStockInfo.subscribe {
            synchronized(cachedStockChipsAnalysis) {
            it.forEach { newItem ->
                cachedStockChipsAnalysis.get(newItem.target)?.let { oldItem ->
                    oldItem.hight = newItem.hight ?: 0.0
                    oldItem.low = newItem.low ?: 0.0
                    oldItem.open = newItem.open ?: 0.0
                    oldItem.updown = newItem.updown
                    oldItem.close = newItem.close
                    oldItem.volume = newItem.volume
                    oldItem.updownRatio = newItem.updownRatio
                    oldItem.thisWeekUpdownRatio = newItem.thisWeekUpdownRatio
                } ?: run {
                    cachedStockChipsAnalysis.put(newItem.target, newItem)
                }
            }
            }
            subjectRecoverEvent.onNext(Unit)
        }.addTo(disposables)

        startUpdateStocks()
    }

    private fun startUpdateStocks() {
        instantGroup_38.observeOn(Schedulers.computation()).subscribe { groupQueue ->
            synchronized(cachedStockChipsAnalysis) {
            if (!hadBeenUpdate) {
                hadBeenUpdate = true
                // No close prices cached yet: fetch everything again
                var sum = 0.0
                // Example: three cached entries whose close is null sum to 0.0, so the first batch
                // triggers a full fetchData.
                cachedStockChipsAnalysis.forEach {
                    sum += it.value.close ?: 0.0
                }
                if (sum == 0.0) {
                    fetchData()
                }
            }

            // The polled queue is the same object connectWebSocket appends to, so draining here
            // removes those quotes from the shared state.
            while (groupQueue.size > 0) {
                groupQueue.poll()?.let {
                    cachedStockChipsAnalysis.get(it.code)?.let { analysis ->
                        val modTargets = analysis.close != it.close.toDoubleOrNull()
                        analysis.apply {
                            hight = it.hight.toDoubleOrNull() ?: 0.0
                            low = it.low.toDoubleOrNull() ?: 0.0
                            updown = it.updown.toDoubleOrNull()
                            close = it.close.toDoubleOrNull()
                            // An unparsable volume keeps the old value, whereas high and low fall
                            // to 0.0 and the other fields become null.
                            volume = it.volume.toIntOrNull() ?: volume
                            updownRatio = it.updownRatio.toDoubleOrNull()
                            thisWeekUpdownRatio = it.thisWeekUpdownRatio.toDoubleOrNull()
                        }

                        // Only codes with an entry in mLaochienData are emitted; the Boolean says
                        // whether close changed.
                        if (mLaochienData.get(it.code) != null) {
                            if (modTargets) {
                                updateItem.onNext(Pair(analysis, true))
                            } else {
                                updateItem.onNext(Pair(analysis, false))
                            }
                        }
                    } ?: return@let
                }
            }
            }
        }.addTo(disposables)
    }

    /**
     * Returns without emitting on isLoading when the guid or token is missing. The result goes
     * through subjectNewestStockInfo, so the merge happens in observeNewestStockInfo's subscriber.
     */
    fun reloadNewestStockInfo() {
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return
        isLoading.onNext(true)
        // Stamped before the request, so getDelayTimeMs measures from when the reload started.
        reloadNewestStockInfoTime = Date()
        AppService.instance.getStockChipsAnalysis(guid, authToken).subscribe {
            subjectNewestStockInfo.onNext(it)
            isLoading.onNext(false)
        }.addTo(reconnectDisposables)
    }

    private fun conditionsWebSocket() {
        connectWebSocket()

        // skip(1) ignores the first value; after that, every change closes the session, and
        // returning to the foreground rebuilds it through fetchData.
        App.isAppInForeground.skip(1).distinctUntilChanged().subscribe {
            reconnectDisposables.clear()
            WebSocketService.instance.disConnect()
            if (it) {
                fetchData()
            }
        }.addTo(disposables)
    }

    /**
     * Opens a new session, then reloads conditions and chips analysis, each subscribed into
     * reconnectDisposables.
     */
    private fun fetchData() {
        connectWebSocket()
        reloadConditionData()
        reloadNewestStockInfo()
    }

    private fun connectWebSocket() {
        // The first message creates the queue; later ones append to the same queue and re-emit it
        // so handleSubjectConditionsQueue drains it.
        WebSocketService.instance.subjectSignalStatus_30.subscribe {
            subjectConditionsQueue.apply {
                (value ?: LinkedBlockingQueue()).apply {
                    addAll(it)
                    onNext(this)
                }
            }
        }.addTo(reconnectDisposables)

        // Messages are buffered into 250 ms lists; each element is itself a batch of quotes.
        WebSocketService.instance.subjectInstantGroup_38.observeOn(Schedulers.computation())
            .buffer(250, TimeUnit.MILLISECONDS).subscribe {

                instantGroup_38.apply {
                    (value ?: LinkedBlockingQueue()).apply {
                        // Data last loaded before 09:00 while quotes already arrive: reconnect and reload once
                        if (!reloadForTimeDone && this.size > 0 && getDelayTimeMs() > 0) {
                           // This only fires while undrained quotes remain from an earlier batch;
                           // the current buffered batch is dropped and fetchData loads fresh data
                           // instead.
                           reloadForTimeDone = true
                           // Session subscriptions are cleared before disconnecting, so fetchData
                           // starts with a single set of subscribers.
                           reconnectDisposables.clear()
                           WebSocketService.instance.disConnect()
                           fetchData()
                        } else {
                            it.forEach { newQuotes ->
                                // Replace older quotes of the same code
                                newQuotes.forEach { group ->
                                    find {
                                        // Only the first quote with this code is removed, which is
                                        // enough while the queue holds at most one quote per code.
                                        group.code == it.code
                                    }?.let {
                                        remove(it)
                                    }
                                }
                                addAll(newQuotes)
                                // Emitted once per batch, so startUpdateStocks may drain between
                                // batches of one buffer.
                                instantGroup_38.onNext(this)
                            }
                        }
                    }
                }
            }.addTo(reconnectDisposables)

        // Both subjects are subscribed above before connect is called.
        WebSocketService.instance.connect(listOf(WebSocketService.Channel.InstantGroup_38, WebSocketService.Channel.SignalStatus_30))
    }

    // Milliseconds from the last reload until 09:00 today
    private fun getDelayTimeMs() : Long {
        // The calendar holds 09:00:00.000 on today's date.
        val calendar = Calendar.getInstance()
        calendar.apply {
            this.set(Calendar.HOUR_OF_DAY, 9)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND,0)
        }

        // Example: a last load at 08:40 today gives 1,200,000 ms; a load from 15:00 yesterday
        // gives 18 hours, also positive.
        val nowDate = reloadNewestStockInfoTime ?: calendar.time
        val oldDate = nowDate.time
        val newDate = calendar.time.time

        // A last load after 09:00 today gives a negative gap and disables the reconnect
        // permanently.
        if ((newDate - oldDate) < 0) {
            reloadForTimeDone = true
        }

        return (calendar.time.time - oldDate)
    }

    /**
     * Each call adds another subscriber, and the BehaviorSubject replays the current queue to it
     * at once.
     */
    internal fun handleSubjectConditionsQueue() {
        subjectConditionsQueue.subscribe {
            while (it.size > 0) {
                // Messages whose code is not in filterConditions, or any message while it is null,
                // are polled and dropped; an unlisted conditionId changes nothing.
                it.poll()?.apply {
                    filterConditions?.find {
                        it.code == commKey
                    }?.apply {
                        when (conditionId) {
                            "68" -> classic_large_trader = isActive
                            "69" -> steady_large_trader = isActive
                            "70" -> month_income_reach_a_record_high = isActive
                            "71" -> volume_is_more_than_1000 = isActive
                            "72" -> volume_is_less_than_1000 = isActive
                            "73" -> up_three_consecutive_days = isActive
                            "74" -> yoy_is_more_than_10_percent = isActive
                            "75" -> yoy_is_more_than_20_percent = isActive
                            "76" -> gross_margin_more_than_5_percent = isActive
                            "77" -> gross_margin_more_than_10_percent = isActive
                            "78" -> dividend_yield_more_than_3_percent = isActive
                            "79" -> foreign_investors_buy_for_days = isActive
                            "80" -> foreign_investors_sell_for_days = isActive
                            "81" -> investment_trust_buy_for_days = isActive
                            "82" -> investment_trust_sell_for_days = isActive
                            "83" -> major_long_recently = isActive
                        }
                    }
                }
            }
            // Emitted after every drain, even when the queue was already empty.
            subjectRecoverEvent.onNext(Unit)
        }.addTo(reconnectDisposables)
    }

    /**
     * A failed request is ignored here; filterConditions keeps its previous list.
     */
    private fun reloadConditionData() {
        CMPortalService.instance.getSignals().subscribe { getSignalsResult ->
            getSignalsResult.success { response ->
                if (response is ApiResult.Success) {
                    filterConditions = response.data
                    handleSubjectConditionsQueue()

                }
            }
        }.addTo(reconnectDisposables)
    }

    /**
     * One mutable queue per subject, shared between the WebSocket producer and its consumer.
     */
    val subjectConditionsQueue = BehaviorSubject.create<LinkedBlockingQueue<CMPortalObject.SignalStatus_30>>()
    val instantGroup_38 = BehaviorSubject.create<LinkedBlockingQueue<CMPortalObject.InstantGroup_38>>()
    val subjectNewestStockInfo = BehaviorSubject.create<ArrayList<StockChipsAnalysis>>()
    /**
     * Signals that the cache or condition flags changed, with no payload.
     */
    val subjectRecoverEvent = BehaviorSubject.create<Unit>()
    /**
     * This class only reads the keys, to decide which codes reach updateItem.
     */
    val mLaochienData = ConcurrentHashMap<String, CustomData6274632>()
    val updateItem = PublishSubject.create<Pair<StockChipsAnalysis, Boolean>>()
    @JvmField
    val isLoading = PublishSubject.create<Boolean>()

    /**
     * Returns the same subject as the isLoading field.
     */
    fun isLoading(): PublishSubject<Boolean> = isLoading

    /**
     * ArrayMap is not thread-safe; every write in this class happens inside synchronized on this
     * map.
     */
    val cachedStockChipsAnalysis = ArrayMap<String, StockChipsAnalysis>()
    /**
     * Each holder wraps a getInsideTrader call with one request type and a count of 400 or 1000.
     */
    val cachedOverBuySellRatio400InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.OVER_BUY_SELL_RATIO, 400)
    }
    val cachedOverBuySellRatio1000InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.OVER_BUY_SELL_RATIO, 1000)
    }
    val cachedShareHolderAmount400InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.HOLDING_SHARE, 400)
    }
    val cachedShareHolderAmount1000InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.HOLDING_SHARE, 1000)
    }
    val cachedHoldingCost400InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.HOLDING_COST, 400)
    }
    val cachedHoldingCost1000InsideTrader = LocalHolder<ArrayMap<String, LaoChienInsiderTrader>> {
        AdditionInfoService.getInstance().getInsideTrader(InsideTraderRequest.Type.HOLDING_COST, 1000)
    }

    /**
     * Replaced on every successful signals load, and read by the condition queue handler.
     */
    var filterConditions: ArrayList<CMPortalObject.PickStock.GetSignals>? = null

    var tseAndOtc: ArrayList<MonitorTarget>? = null
    var dayTrade: ArrayList<MonitorTarget>? = null
    var convertibleBond: ArrayList<MonitorTarget>? = null
    var stockFutures: ArrayList<MonitorTarget>? = null

    /**
     * Clears session subscriptions before long-lived ones; the next getInstance call creates a new
     * manager.
     */
    override fun clear() {
        reconnectDisposables.clear()
        disposables.clear()
        private_instance = null
    }
}
