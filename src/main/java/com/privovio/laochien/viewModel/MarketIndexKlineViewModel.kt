/*
 * Loads candlestick history for the market index and chart period chosen on a
 * MarketIndexMainViewModel, and derives 5, 20 and 60 period moving averages and a highlighted bar
 * index for the chart. bindParentViewModel combines the parent's index-type and chart-type relays.
 * Each distinct pair either republishes stored DtNo data from historyChartData or starts a service
 * request. That request's rows become a time-sorted KBarEntry list on subjectHistoryChartData. The
 * SerialDisposable keeps only the newest request, so switching pairs cancels the one still
 * running.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.MobileService
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.chart.model.KBarEntry
import com.privovio.laochien.chart.utils.IndicatorCalculator
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.Enums
import com.github.kittinunf.result.success
import com.github.mikephil.charting.data.Entry
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.disposables.SerialDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/***************
 * 大盤走勢的卡片
 *
 ***************/
class MarketIndexKlineViewModel : BaseViewModel(){

    // 用來訂閱大盤指數
    val subjectUpdateChartData : BehaviorSubject<ArrayList<DtNoObject.MarketIndexData>> = BehaviorSubject.create()

    // 歷史K線圖
    val subjectHistoryChartData: BehaviorSubject<ArrayList<KBarEntry>> = BehaviorSubject.create()

    // DtNo的資料用來做更新
    val historyChartData = HashMap<String, ArrayList<DtNoObject.MarketIndexData>>()

    /**
     * Index of the bar the chart marks. It is reset to the last bar after each load and on cancel,
     * and is null while no history has been published.
     */
    val highlightedIndex : MutableLiveData<Int?> = MutableLiveData()

    /**
     * The three MA lists are refilled in place on each load, so anyone holding these list objects
     * sees the new values.
     */
    val ma5Entries : ArrayList<Entry> = ArrayList()
    val ma20Entries : ArrayList<Entry> = ArrayList()
    val ma60Entries : ArrayList<Entry> = ArrayList()


    // 是否允許高亮顯示
    private var currentHighlightEnable = false

    // 目前進行中的歷史資料請求
    private val requestDisposable = SerialDisposable().apply { addTo(disposable) }


    /*
    * 將主要資料傳遞給這個 ViewModel
    * */
    fun bindParentViewModel(viewModel: MarketIndexMainViewModel){

        // 訂閱main viewModel 並且根據狀態綁定對應的資料
        Observables.combineLatest(viewModel.relayMarketIndexType.distinctUntilChanged().observeOn(Schedulers.computation()),
                viewModel.relayChartType.distinctUntilChanged().observeOn(Schedulers.computation())){
            // Both parent relays have default values, so this fires at once with TAIEX and DAY.
            type, chartType ->

                val marketType = when (type) {
                    // Only TAIEX maps to the TAIEX code; every other type uses the OTC code.
                    MarketIndexMainViewModel.IndexType.TAIEX -> Constant.TAIEX_CODE
                    else -> Constant.OTC_INDEX_CODE
                }

                // 已經有這個商品的資料了就取出來用
                if (historyChartData[marketType + chartType]!= null){
                    // Drops any request still running for the previous pair, so its late result
                    // cannot replace the stored data just republished.
                    requestDisposable.set(null)
                    subjectUpdateChartData.onNext(historyChartData[marketType + chartType]!!)
                }else{

                    // DAY candles come from one endpoint, and every other chart type comes from
                    // the other.
                    val service = when (chartType) {
                        Enums.KChartType.DAY -> {
                            MobileService.getInstance().getDtNo7190600(marketType)
                        }
                        else -> {
                            MobileService.getInstance().getDtNo7199121(marketType)
                        }
                    }

                    // set disposes the previous request before holding this one.
                    requestDisposable.set(service.subscribe { result ->
                        result.success { marketIndexData ->

                            // 建立資料
                            val  kBarEntries = marketIndexData.mapTo(ArrayList()) {
                                KBarEntry(it.date.time, it.open.toFloat(), it.high.toFloat(),
                                        it.low.toFloat(), it.close.toFloat(), it.volume.toFloat())
                            }
                            // Ascending time order makes the moving averages and the last index
                            // refer to the newest bar.
                            kBarEntries.sortBy { it.timestamp }

                            // 計算指標
                            ma5Entries.clear()
                            ma5Entries.addAll(IndicatorCalculator.calculateMA(kBarEntries,5))

                            ma20Entries.clear()
                            ma20Entries.addAll(IndicatorCalculator.calculateMA(kBarEntries,20))

                            ma60Entries.clear()
                            ma60Entries.addAll(IndicatorCalculator.calculateMA(kBarEntries,60))

                            // History is published before the highlight moves, so observers of
                            // highlightedIndex can already read the new list.
                            subjectHistoryChartData.onNext(kBarEntries)
                            // Highlights the newest bar, e.g. 120 bars give index 119, and an
                            // empty result gives -1.
                            highlightedIndex.value = kBarEntries.size -1

                        }
                    })
                }
        }.subscribe().addTo(disposable)


    }



    /**
     * When no history has been published, the upper bound becomes Int.MAX_VALUE, so any
     * non-negative index is accepted.
     */
    fun onValueHighlighted(index: Int){

        if (index >= 0 && index <= (subjectHistoryChartData.value?.size ?: Int.MAX_VALUE)){
            highlightedIndex.value = index
            currentHighlightEnable = true
        }
    }

    /**
     * Returns the highlight to the last bar, or to null when there is no history.
     */
    fun onValueHighlightCancel() {
        currentHighlightEnable = false
        highlightedIndex.value = subjectHistoryChartData.value?.size?.minus(1)
    }


}
