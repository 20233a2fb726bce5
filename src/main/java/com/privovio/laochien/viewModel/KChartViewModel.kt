/*
 * Builds the candlestick, moving-average and two sub-chart data sets for one stock's K chart and
 * publishes them through relayState. The stock id and scope relays choose which history is
 * fetched. For daily history, the live stock detail can add today's bar. The two chart-type relays
 * choose what the middle and bottom sub-charts show. bindData is started from init and chains
 * these with switchMap, so a new id or scope drops the earlier request, and a new chart type
 * rebuilds only the sub-chart lists from the list already fetched. toState makes the candle and
 * average entries once per fetched list, and State.setSubData turns the same list into bars, line
 * points and colors for the selected sub-chart type.
 */
package com.privovio.laochien.viewModel

import android.annotation.SuppressLint
import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6388894
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.Data6388894Request
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartEntity
import com.github.kittinunf.result.Result
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fetched chart data leaves only through relayState; every other relay is private and fed by the
 * public update and set methods.
 */
class KChartViewModel : BaseViewModel() {

    enum class Scope {
        DAY, WEEK
    }

    /**
     * setChartType and setBottomChartType pick these by index, with 0 to 4 following this
     * declaration order.
     */
    enum class ChartType {
        FOREIGN, INVESTMENT, DEALER, VOLUME, OVER_400_LOT_CONSOLIDATION
    }

    /**
     * The constructor lists are fixed per fetched list, while the var sub-chart lists are replaced
     * later; being declared in the body, they take no part in the data class's equals, hashCode or
     * copy.
     */
    data class State(val kChartEntities: List<KChartEntity>,
                     val kLineEntries: List<CandleEntry>,
                     val ma5Entries: List<Entry>,
                     val ma20Entries: List<Entry>,
                     val ma60Entries: List<Entry>) {
        /**
         * Middle sub-chart data, empty until the first setMiddleChart call and overwritten by each
         * later one.
         */
        var middleLineEntries: List<Entry> = listOf()
        var middleBarEntries: List<BarEntry> = listOf()
        var middleBarColors: List<Int> = listOf()

        /**
         * Bottom sub-chart data, filled the same way by setBottomChart.
         */
        var bottomBarEntries: List<BarEntry> = listOf()
        var bottomBarColors: List<Int> = listOf()
        var bottomLineEntries: List<Entry> = listOf()

        /**
         * Red marks a rise and green a fall in every bar color that setSubData picks.
         */
        private val increaseRed = Color.parseColor("#ff1600")
        private val decreaseGreen = Color.parseColor("#13b634")

        /**
         * Replaces all three middle lists together, so bars, line and colors always come from the
         * same chart type and data.
         */
        fun setMiddleChart(chartType: ChartType,
                           data: List<Data6388894>) {
            val dataList = setSubData(chartType, data)
            this.middleBarEntries = dataList.first
            this.middleLineEntries = dataList.second
            this.middleBarColors = dataList.third
        }

        /**
         * Same as setMiddleChart but for the bottom lists; middle and bottom may hold the same
         * chart type at once.
         */
        fun setBottomChart(bottomChartType: ChartType,
                           data: List<Data6388894>) {
            val dataList = setSubData(bottomChartType, data)
            this.bottomBarEntries = dataList.first
            this.bottomLineEntries = dataList.second
            this.bottomBarColors = dataList.third
        }

        /**
         * Returns bars, line points and bar colors in that order, each using the item's index in
         * data as its x value, so every sub-chart lines up with the candles toState builds from
         * the same list. It only reads data and builds new lists, so the middle and bottom calls
         * do not affect each other.
         */
        fun setSubData(chartType: ChartType, data: List<Data6388894>): Triple<List<BarEntry>, List<Entry>, List<Int>> {
            val lineEntries = mutableListOf<Entry>()
            val barEntries = mutableListOf<BarEntry>()
            val barColors = mutableListOf<Int>()

            when (chartType) {
                ChartType.FOREIGN -> {
                    // A last item whose hold ratio equals Double.MIN_VALUE gets a bar but no line
                    // point, so the ratio line stops one step early; any earlier item always gets
                    // both.
                    data.forEachIndexed { index, item ->
                        if (index == data.lastIndex && item.foreignSharesHoldRatio == Double.MIN_VALUE) {
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.foreignBuyAndSell.toFloat()))
                        } else {
                            lineEntries.add(Entry(index.toFloat(),
                                    item.foreignSharesHoldRatio.toFloat()))
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.foreignBuyAndSell.toFloat()))
                        }
                    }
                }
                // Same rule as FOREIGN, using the investment ratio and buy-and-sell fields.
                ChartType.INVESTMENT -> {
                    data.forEachIndexed { index, item ->
                        if (index == data.lastIndex && item.investmentSharesHoldRatio == Double.MIN_VALUE) {
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.investmentBuyAndSell.toFloat()))
                        } else {
                            lineEntries.add(Entry(index.toFloat(),
                                    item.investmentSharesHoldRatio.toFloat()))
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.investmentBuyAndSell.toFloat()))
                        }
                    }
                }
                // Same rule as FOREIGN, using the dealer ratio and buy-and-sell fields.
                ChartType.DEALER -> {
                    data.forEachIndexed { index, item ->
                        if (index == data.lastIndex && item.dealerSharesHoldRatio == Double.MIN_VALUE) {
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.dealerBuyAndSell.toFloat()))
                        } else {
                            lineEntries.add(Entry(index.toFloat(),
                                    item.dealerSharesHoldRatio.toFloat()))
                            barEntries.add(BarEntry(index.toFloat(),
                                    item.dealerBuyAndSell.toFloat()))
                        }
                    }
                }
                // Line and bars both plot volume, and each item adds one color when close is
                // greater than, less than or equal to open.
                ChartType.VOLUME -> {
                    data.forEachIndexed { index, item ->
                        lineEntries.add(Entry(index.toFloat(),
                                item.volume.toFloat()))
                        barEntries.add(BarEntry(index.toFloat(),
                                item.volume.toFloat()))

                        // Colors follow the candle's direction, not the bar value, so with any
                        // data this list is non-empty and the default coloring below is skipped.
                        if (item.close > item.open) {
                            barColors.add(increaseRed)
                        } else if (item.close < item.open) {
                            barColors.add(decreaseGreen)
                        } else if (item.close == item.open) {
                            // -1 is the int value of opaque white in Android's color encoding.
                            barColors.add(-1)
                        }
                    }
                }
                // Forward-fills gaps: a zero ratio takes the last positive ratio seen. Example:
                // ratios 0, 0, 2.5, 0, 3.0 give 0, 0, 2.5, 2.5, 3.0 here, and the back-fill below
                // turns the leading zeros into 2.5.
                ChartType.OVER_400_LOT_CONSOLIDATION -> {
                    // Holds the latest positive ratio; a negative ratio is plotted as is but never
                    // carried forward.
                    var preValue = 0.0
                    data.forEachIndexed { index, item ->
                        val value = when(item.over400LotConsolidationRatio == 0.0){
                            true -> preValue
                            else -> item.over400LotConsolidationRatio
                        }
                        preValue = when (item.over400LotConsolidationRatio > 0) {
                            true -> item.over400LotConsolidationRatio
                            else -> preValue
                        }
                        lineEntries.add(Entry(index.toFloat(),
                                value.toFloat()))
                        barEntries.add(BarEntry(index.toFloat(),
                                value.toFloat()))
                    }
                    // Only entries before the first positive value can still be zero, so they take
                    // that first value; if no value is positive nothing changes. Line and bar
                    // entries are separate objects and are updated separately.
                    lineEntries.firstOrNull { it.y > 0 }?.let { firstValidEntry->
                        lineEntries.filter { it.y == 0f }.forEach {
                            it.y = firstValidEntry.y
                        }
                        barEntries.filter { it.y == 0f }.forEach {
                            it.y = firstValidEntry.y
                        }
                    }
                }
            }
            // Only VOLUME fills colors itself, so every other type, and VOLUME with empty data,
            // falls back to red for positive bars and green for zero or negative ones, e.g. a bar
            // of 1200 is red and one of -300 green.
            if (barColors.size==0){
                barEntries.forEach {
                    barColors.add(when(it.y > 0){
                        true -> increaseRed
                        else -> decreaseGreen
                    })
                }
            }
            return Triple(barEntries, lineEntries, barColors)
        }
    }

    /**
     * Replays the latest State to new subscribers; bindData accepts the same mutated State object
     * again whenever a chart type changes.
     */
    val relayState = BehaviorRelay.create<State>()

    /**
     * Has no initial value, so bindData fetches nothing until updateStockID is called.
     */
    private val relayStockID = BehaviorRelay.create<String>()
    /**
     * Also has no initial value: non-empty daily history is not emitted until some stock detail
     * has been accepted, even one for another code.
     */
    private val relayStockDetail = BehaviorRelay.create<SymbolStockDetail>()
    /**
     * Scope and both chart types start with defaults, so only a stock id, plus a stock detail for
     * daily data, is needed before the first State.
     */
    private val relayScope = BehaviorRelay.createDefault(Scope.DAY)
    private val relayChartType = BehaviorRelay.createDefault(ChartType.FOREIGN)
    private val relayBottomChartType = BehaviorRelay.createDefault(ChartType.VOLUME)

    /**
     * The !! cannot fail because the relay was created with a default value.
     */
    val chartType
        get() = relayChartType.value!!

    val bottomChartType
        get() = relayBottomChartType.value!!

    init {
        bindData()
    }

    /**
     * Returns null for a null index, an index outside the current list, or when no State exists
     * yet.
     */
    fun fetchKchartEntity(index: Int?): KChartEntity? {
        return index?.let { relayState.value?.kChartEntities?.getOrNull(it) }
    }

    /**
     * Gives the newest candle, which for daily data may be the bar built from the live quote.
     */
    fun fetchLastKLineEntry(): CandleEntry? {
        return relayState.value?.kLineEntries?.lastOrNull()
    }

    fun updateStockID(code: String) {
        relayStockID.accept(code)
    }

    fun updateStockDetail(stockDetail: SymbolStockDetail) {
        relayStockDetail.accept(stockDetail)
    }

    fun setScope(scope: Scope) {
        relayScope.accept(scope)
    }

    /**
     * Any index other than 0 to 4 falls back to FOREIGN.
     */
    fun setChartType(index: Int) {
        when (index) {
            0 -> relayChartType.accept(ChartType.FOREIGN)
            1 -> relayChartType.accept(ChartType.INVESTMENT)
            2 -> relayChartType.accept(ChartType.DEALER)
            3 -> relayChartType.accept(ChartType.VOLUME)
            4 -> relayChartType.accept(ChartType.OVER_400_LOT_CONSOLIDATION)
            else -> relayChartType.accept(ChartType.FOREIGN)
        }
    }

    /**
     * Unknown indices fall back to FOREIGN, not to this relay's VOLUME default.
     */
    fun setBottomChartType(index: Int) {
        when (index) {
            0 -> relayBottomChartType.accept(ChartType.FOREIGN)
            1 -> relayBottomChartType.accept(ChartType.INVESTMENT)
            2 -> relayBottomChartType.accept(ChartType.DEALER)
            3 -> relayBottomChartType.accept(ChartType.VOLUME)
            4 -> relayBottomChartType.accept(ChartType.OVER_400_LOT_CONSOLIDATION)
            else -> relayBottomChartType.accept(ChartType.FOREIGN)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun bindData() {
        // Day strings in yyyyMMdd form let the history's last date and the quote time be compared
        // without their time of day.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
        // switchMap on id and then on scope drops any earlier request when either changes, so a
        // late reply for a previous stock or scope never becomes State.
        relayStockID.switchMap { id ->
            relayScope.switchMap { scope ->
                when (scope) {
                    Scope.DAY -> {
                        MobileService.instance
                            .getDtNo6388894(id, Data6388894Request.ChartType.DAY)
                            .switchMap { result ->
                                when (result) {
                                    is Result.Success -> {
                                        // An empty history passes on as a success at once and
                                        // never waits for stock detail.
                                        if (result.value.isEmpty()) {
                                            Observable.just(Result.of { result.value })
                                        } else {
                                            // Runs again for every stock detail accepted, so each
                                            // new quote re-emits the history, perhaps with a
                                            // refreshed appended bar, and the chart is rebuilt.
                                            relayStockDetail.map { stockDetail ->
                                                if (stockDetail.code == id) {
                                                    //歷史資料的最後一筆不是即時報價當日時, 用即時報價補上當日K棒
                                                    if (dateFormat.format(result.value.last().date) == dateFormat.format(stockDetail.time ?: Date())) {
                                                        Result.of { result.value }
                                                    } else {
                                                        // Copies the history and appends one row from the
                                                        // quote: missing or unparsable numbers become 0, a
                                                        // missing time becomes now, and the last three
                                                        // fields get Double.MIN_VALUE, the value
                                                        // setSubData's FOREIGN, INVESTMENT and DEALER
                                                        // branches check on the last item.
                                                        Result.of { result.value.toMutableList().also { list ->
                                                            list.add(Data6388894(stockDetail.time ?: Date(),
                                                                    0, 0, 0, 0, 0, 0,
                                                                    0.0,
                                                                    stockDetail.open?.toDoubleOrNull() ?: 0.0,
                                                                    stockDetail.high?.toDoubleOrNull() ?: 0.0,
                                                                    stockDetail.low?.toDoubleOrNull() ?: 0.0,
                                                                    stockDetail.price?.toDoubleOrNull() ?: 0.0,
                                                                    stockDetail.updownRatio?.toDoubleOrNull() ?: 0.0,
                                                                    stockDetail.volume?.toLongOrNull() ?: 0L,
                                                                    Double.MIN_VALUE,
                                                                    Double.MIN_VALUE,
                                                                    Double.MIN_VALUE))

                                                        } }
                                                    }
                                                } else {
                                                    // A detail for a different code leaves the history
                                                    // unchanged.
                                                    Result.of { result.value }
                                                }
                                            }
                                            // 找到目前股票的info價格來補上
                                        }
                                    }
                                    is Result.Failure -> Observable.just(result)
                                }
                            }
                    }
                    // Weekly history is used as fetched, with no bar from the live quote.
                    Scope.WEEK -> {
                        MobileService.instance
                            .getDtNo6388894(id, Data6388894Request.ChartType.WEEK)
                    }
                }
            }.observeOn(Schedulers.computation())
                .doOnNext { result ->

                }.switchMap { result ->
                when (result) {
                    is Result.Success -> {
                        // Runs on the computation scheduler set above; the candle and average
                        // entries are built once per fetched list and shared by every later
                        // chart-type change.
                        val data = result.value
                        val state = toState(data)

                        // A middle chart type change refills the middle lists and resubscribes to
                        // the bottom relay, whose replayed value refills the bottom lists and
                        // emits the State again; a bottom change refills and emits only the
                        // bottom.
                        relayChartType.switchMap { chartType ->
                            state.setMiddleChart(chartType, data)
                            relayBottomChartType.doOnNext { bottomChartType ->
                                state.setBottomChart(bottomChartType, data)
                                relayState.accept(state)
                            }
                        }
                    }
                    is Result.Failure -> {
                        // A failed fetch emits Unit and leaves relayState at its previous State.
                        Observable.just(Unit)
                    }
                }
            }
        }
            .subscribe()
            .addTo(disposable)

    }

    /**
     * Builds one KChartEntity per item, plus candle and 5, 20 and 60 average entries at the same x
     * index, so the sub-chart lists from setSubData line up with them.
     */
    private fun toState(dataList: List<Data6388894>): State {
        // Starts from the first positive ratio so leading zeros take it directly; e.g. ratios 0,
        // 0, 2.5, 0, 3.0 become 2.5, 2.5, 2.5, 2.5, 3.0, the same series setSubData plots. With no
        // positive ratio it starts at 0.0.
        var lastVal = dataList.firstOrNull { it.over400LotConsolidationRatio>0 }?.over400LotConsolidationRatio?:0.0
        val kChartEntities = dataList.map {
            KChartEntity(it)
        }
        // calculateMA runs over the whole list before the loop reads ma5, ma20 and ma60 from each
        // entity.
        KChartEntity.calculateMA(kChartEntities)
        val kLineEntries = mutableListOf<CandleEntry>()
        val kChartEntries5 = mutableListOf<Entry>()
        val kChartEntries20 = mutableListOf<Entry>()
        val kChartEntries60 = mutableListOf<Entry>()

        // Each entry carries its KChartEntity as its data object, so a selected point can be
        // traced back to its source item.
        kChartEntities.forEachIndexed { index, data ->
            kLineEntries.add(CandleEntry(index.toFloat(),
                    data.data.high.toFloat(),
                    data.data.low.toFloat(),
                    data.data.open.toFloat(),
                    data.data.close.toFloat(),
                    data
            ))
            kChartEntries5.add(Entry(index.toFloat(),
                    data.ma5,
                    data
            ))
            kChartEntries20.add(Entry(
                    index.toFloat(),
                    data.ma20,
                    data
            ))
            kChartEntries60.add(Entry(
                    index.toFloat(),
                    data.ma60,
                    data
            ))
            val currentVal = run {
                when (data.data.over400LotConsolidationRatio == 0.0) {
                    true -> lastVal
                    else -> data.data.over400LotConsolidationRatio
                }.also { value->
                    lastVal = when (data.data.over400LotConsolidationRatio > 0) {
                        true -> data.data.over400LotConsolidationRatio
                        else -> lastVal
                    }
                }
            }
            // Stores the filled ratio on the entity; the raw ratio in data.data stays unchanged.
            data.convertOver400LotConsolidationRatio = currentVal
        }

        // The sub-chart lists start empty; bindData fills them through setMiddleChart and
        // setBottomChart before accepting the State.
        return State(kChartEntities,
                kLineEntries,
                kChartEntries5,
                kChartEntries20,
                kChartEntries60)
    }

}
