/*
 * Loads one broker's daily buy and sell records for a stock and a 240-bar daily K line, then lines
 * the broker's net pieces up as one bar per K bar. fetchData runs as a coroutine and posts broker
 * sales, while fetchKLineAndVolumeData runs as an Rx chain and posts chart state. The two LiveData
 * sources are combined and matched by date, and the result is split into parallel lists that index
 * lookups read by chart x position. A non-empty K line emits nothing until updateStockDetail has
 * pushed a quote into the relay, because the latest quote may be appended as the newest candle.
 */
package com.privovio.laochien.viewModel

import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.requests.Data6388894Request
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.privovio.laochien.extension.combine
import com.privovio.laochien.extension.toState
import com.privovio.laochien.model.BrokerSale
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.StockDetailRepository
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartEntity
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleEntry
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WinnerBrokerDetailViewModel : BaseViewModel() {
    /**
     * Set only on the main thread by setParameters; triggerFetchData re-exposes it read-only so
     * that a view can observe it and call fetchData.
     */
    private val stockIdAndBrokerIdParams = MutableLiveData<Pair<String, String>>()
    /**
     * The latest fetchData coroutine; it is cancelled before each new fetch and in onCleared.
     */
    private var job: Job? = null
    val triggerFetchData: LiveData<Pair<String, String>> =
        Transformations.map(stockIdAndBrokerIdParams) { it }

    /**
     * Null before the first successful fetch and while a fetch runs, which the combined mapping
     * treats as an empty list.
     */
    private val _brokerSaleData: MutableLiveData<List<BrokerSale>?> = MutableLiveData()
    private val _stateData = MutableLiveData<KChartViewModel.State>()
    val stateData: LiveData<KChartViewModel.State> =
        Transformations.map(_stateData) { it }

    /**
     * Yields MM/dd followed by a weekday character in parentheses for the last K bar, or an empty
     * string when there are no bars.
     */
    val tradeDate: LiveData<String> = Transformations.map(_stateData) { state ->
        val date = state.kChartEntities.lastOrNull()?.data?.date ?: return@map ""
        // The Calendar is used only to read the weekday, which maps to a Chinese numeral, with
        // Sunday written as 日.
        val calendar = Calendar.getInstance()
        calendar.time = date
        val chineseWeekDay = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "一"
            Calendar.TUESDAY -> "二"
            Calendar.WEDNESDAY -> "三"
            Calendar.THURSDAY -> "四"
            Calendar.FRIDAY -> "五"
            Calendar.SATURDAY -> "六"
            Calendar.SUNDAY -> "日"
            else -> ""
        }
        SimpleDateFormat("MM/dd", Locale.TAIWAN).format(date) + "(${chineseWeekDay})"
    }

    /**
     * Produces exactly one entity per K bar, in K bar order, so an entity's index equals the chart
     * x.
     */
    private val filteredBrokerSaleEntities =
        Transformations.map(_brokerSaleData.combine(_stateData)) {
            val brokerSales = it.first ?: emptyList()
            val kChartEntityList = it.second?.kChartEntities

            // For each bar, takes the first sale whose date equals the bar's time; a later
            // duplicate is ignored, a sale with no matching bar is dropped, and an unmatched bar
            // gets null.
            val filteredBrokerSaleList = (kChartEntityList ?: emptyList()).map { kChartEntry ->
                brokerSales.firstOrNull { broker ->
                    broker.date == kChartEntry.time
                }
            }

            val colorRed = Color.parseColor("#ff1600")
            val colorGreen = Color.parseColor("#13b634")
            filteredBrokerSaleList.mapIndexed { index: Int, s: BrokerSale? ->
                // net pieces (buy - sell) for each K bar; 0 when missing
                val barEntry = try {
                    if (s != null) {
                        // Buy 1200 and sell 800 give a bar of 400. A null count throws here, and
                        // the catch turns it into a zero bar.
                        val amount = (s.buyPieces!! - s.sellPieces!!).toFloat()
                        BarEntry(index.toFloat(), amount)
                    } else {
                        BarEntry(index.toFloat(), 0f)
                    }
                } catch (e: Exception) {
                    BarEntry(index.toFloat(), 0f)
                }
                BrokerSaleEntity(
                    barData = Pair(
                        barEntry,
                        if (barEntry.y > 0) colorRed else colorGreen,
                    ),
                    brokerSale = s
                )
            }
        }

    /**
     * Three parallel lists share one index: bar entries, their colors, and the matched sale (null
     * where none matched); getBrokerSale reads the third list by x.
     */
    val filteredBrokerSaleBars: LiveData<Triple<List<BarEntry>, List<Int>, List<BrokerSale?>>> =
        Transformations.map(filteredBrokerSaleEntities) {
            val entry = arrayListOf<BarEntry>()
            val color = arrayListOf<Int>()
            val brokerSaleList = arrayListOf<BrokerSale?>()
            it.forEach { entity ->
                entry.add(entity.barData.first)
                color.add(entity.barData.second)
                brokerSaleList.add(entity.brokerSale)
            }
            Triple(entry, color, brokerSaleList)
        }

    /**
     * A BehaviorRelay replays its latest quote to each new subscriber, so a K line that arrives
     * after the quote still merges it.
     */
    internal val relayStockDetail = BehaviorRelay.create<SymbolStockDetail>()
    /**
     * Removing it from the composite disposes the previous K line chain, so only the latest
     * stock's stream can post state.
     */
    private var kLineDisposable: Disposable? = null

    private val _isLoadingData = MutableLiveData<Boolean>()
    val isLoadingData: LiveData<Boolean> = Transformations.map(_isLoadingData) { it }

    /**
     * Clears the old sales first, so the bars fall to zero while loading. A blank id ends loading
     * with no request, and a failure leaves the data null.
     */
    fun fetchData(params: Pair<String, String>) {
        job?.cancel()
        job = viewModelScope.launch(Dispatchers.IO) {
            // postValue is required because the block runs on Dispatchers.IO.
            _isLoadingData.postValue(true)
            _brokerSaleData.postValue(null)
            val stockId = params.first
            val brokerId = params.second
            if (stockId.isNullOrBlank()) {
                _isLoadingData.postValue(false)
                return@launch
            } else if (brokerId.isNullOrBlank()) {
                _isLoadingData.postValue(false)
                return@launch
            }
            when (val response = StockDetailRepository.getChipKBrokerSaleInfo(
                targetId = stockId,
                brokerId = brokerId,
            )) {
                is Result.Success -> {
                    val data = response.data
                    _brokerSaleData.postValue(data)
                    _isLoadingData.postValue(false)
                }
                else -> {
                    _isLoadingData.postValue(false)
                }
            }
        }
    }

    fun fetchKLineAndVolumeData(stockId: String?) {
        if (stockId.isNullOrBlank()) return
        // Compares whole calendar days only, ignoring the time of day.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
        kLineDisposable?.let { disposable.remove(it) }
        kLineDisposable = MobileService.instance.getDtNo6388894(
            stockId,
            Data6388894Request.ChartType.DAY,
            240
        ).switchMap { kLineData ->
            when (kLineData) {
                is com.github.kittinunf.result.Result.Success -> {
                    val kLine = kLineData.value
                    // An empty list passes through at once, without waiting for a quote.
                    if (kLine.isEmpty()) {
                        Observable.just(com.github.kittinunf.result.Result.of { kLine })
                    } else {
                        // Each new quote re-emits the list. switchMap drops this inner relay
                        // stream whenever the request emits again.
                        relayStockDetail.map { stockDetail ->
                            when {
                                // check request for same stock id
                                stockDetail.code == stockId -> {
                                    // check need to add stock detail as today candle
                                    val isNeedToAddDetailIntoKLine =
                                        dateFormat.format(kLine.last().date) != dateFormat.format(
                                            stockDetail.time ?: Date()
                                        )
                                    // Compares calendar days (yyyyMMdd) against the quote's date;
                                    // when the last K bar is not from that day, the live detail is
                                    // appended as that day's candle.
                                    if (isNeedToAddDetailIntoKLine) {
                                        // Builds a new list so that the fetched kLine is not
                                        // altered when the quote candle is added.
                                        val kLineDataInMutableList = mutableListOf<DtNoObject.Data6388894>()

                                        // add current data into k line
                                        kLineDataInMutableList.addAll(kLine)

                                        // A missing or unparsable quote field becomes 0, and a
                                        // missing quote time uses the current time, matching the
                                        // day check above.
                                        val kLineData = DtNoObject.Data6388894(
                                            date = stockDetail.time ?: Date(),
                                            open = stockDetail.open?.toDoubleOrNull() ?: 0.0,
                                            high = stockDetail.high?.toDoubleOrNull() ?: 0.0,
                                            low = stockDetail.low?.toDoubleOrNull() ?: 0.0,
                                            close = stockDetail.price?.toDoubleOrNull()
                                                ?: 0.0,
                                            upDownRatio = stockDetail.updownRatio?.toDoubleOrNull() ?: 0.0,
                                            volume = stockDetail.volume?.toLongOrNull() ?: 0,
                                            foreignBuyAndSell = 0, foreignSharesHold = 0, investmentBuyAndSell = 0,
                                            investmentSharesHold = 0, dealerBuyAndSell = 0, dealerSharesHold = 0,
                                            over400LotConsolidationRatio = 0.0,
                                            foreignSharesHoldRatio = Double.MIN_VALUE,
                                            investmentSharesHoldRatio = Double.MIN_VALUE,
                                            dealerSharesHoldRatio = Double.MIN_VALUE,
                                        )
                                        kLineDataInMutableList.add(kLineData)
                                        com.github.kittinunf.result.Result.of { kLineDataInMutableList }
                                    } else {
                                        com.github.kittinunf.result.Result.of { kLine }
                                    }
                                }
                                else -> {
                                    com.github.kittinunf.result.Result.of { kLine }
                                }
                            }
                        }
                    }
                }
                is com.github.kittinunf.result.Result.Failure -> {
                    // A failure is forwarded unchanged and handled in subscribe.
                    Observable.just(kLineData)
                }
            }
        }.subscribeOn(Schedulers.io()).subscribe { data ->
            when (data) {
                is com.github.kittinunf.result.Result.Success -> {
                    val finalData = data.value
                    // Builds chart state from the final list and sets its middle chart to volume;
                    // postValue is used because the chain runs off the main thread.
                    val state = finalData.toState()
                    state.setMiddleChart(KChartViewModel.ChartType.VOLUME, finalData)
                    _stateData.postValue(state)
                }
                is com.github.kittinunf.result.Result.Failure -> {
                    // A failure posts nothing, so the previous chart state stays shown.
                    Observable.just(Unit)
                }
            }
        }.addTo(disposable)
    }

    fun setParameters(params: Pair<String, String>) {
        // setValue must be called on the main thread.
        stockIdAndBrokerIdParams.value = params
    }

    fun updateStockDetail(stockDetail: SymbolStockDetail) {
        // Each quote re-runs the today-candle check for the current K line subscription.
        relayStockDetail.accept(stockDetail)
    }

    fun fetchKChartEntity(x: Int?): KChartEntity? {
        // A null x returns null without a lookup.
        return x?.let { getKChartEntity(x) }
    }

    fun getKChartEntity(x: Int): KChartEntity? {
        // getOrNull returns null for an index out of range, or when no state has been posted yet.
        return stateData.value?.kChartEntities?.getOrNull(x)
    }

    fun getBrokerSale(x: Int): BrokerSale? {
        // Uses the same x as getKChartEntity, because the lists are aligned to the K bars.
        return filteredBrokerSaleBars.value?.third?.getOrNull(x)
    }

    fun fetchLastKLineEntry(): CandleEntry? {
        // This may be the candle built from the live quote when it was appended.
        return stateData.value?.kLineEntries?.lastOrNull()
    }

    override fun onCleared() {
        super.onCleared()
        // Only the broker-sale coroutine is cancelled here; the K line subscription was added to
        // the composite disposable instead.
        job?.cancel()
    }
}
