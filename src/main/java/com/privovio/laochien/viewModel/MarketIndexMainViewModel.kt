/*
 * Holds the state the market-index page observes: selected index, chart period, loading flag and
 * the headline price. bindData follows the selected index's quote subject and formats each quote
 * into a MainState on relayMainState. onVisible starts polling both index codes and feeds both
 * subjects. onInVisible stops that polling, so the two calls are meant to alternate with
 * visibility.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import android.liqi.com.library.cmoney.client.service.MarketIndexIPollingService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.text.DecimalFormat

/**************
 * 主導頁面要觀察或者操作的 viewModel
 *
 ***************/
class MarketIndexMainViewModel : BaseViewModel(){

    /**
     * Only TAIEX selects the TAIEX quote source; any other value selects OTC.
     */
    enum class IndexType {TAIEX,OTC_INDEX}

    // 顯示進度彈窗
    val relayIsLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    // 主資訊
    val relayMainState: BehaviorRelay<StockPriceTitleTextView.MainState> =
            BehaviorRelay.createDefault(StockPriceTitleTextView.MainState())

    /**
     * MarketIndexKlineViewModel reads this through distinctUntilChanged, so re-sending the same
     * type triggers nothing.
     */
    val relayChartType: BehaviorRelay<Enums.KChartType> = BehaviorRelay.createDefault(Enums.KChartType.DAY)

    // 大盤指數的即時報價
    val subjectTAIEX: BehaviorSubject<MarketIndexInfo> = BehaviorSubject.create()
    val subjectOTCIndex: BehaviorSubject<MarketIndexInfo> = BehaviorSubject.create()


    /**
     * Defaults to TAIEX, so the switchMap follows subjectTAIEX from construction.
     */
    val relayMarketIndexType : BehaviorRelay<IndexType> = BehaviorRelay.createDefault(IndexType.TAIEX)


    // 這個頁面存留時要觀察的
    private val instantDisposable = CompositeDisposable()


    /**
     * Runs bindData once; another call would add a second formatting subscription.
     */
    init {

        // bind data
        bindData()
    }


    /*
    * 觀察環境
    * */
    fun bindData() {

        // 依指數類型切換報價來源，並轉換成主資訊
        relayMarketIndexType.switchMap {
            // switchMap drops the previous subject, so only the selected index reaches
            // relayMainState. The new subject replays its latest quote right away.
            when (it) {
                IndexType.TAIEX -> subjectTAIEX
                else -> subjectOTCIndex
            }

        }.subscribe {
                val mainState = StockPriceTitleTextView.MainState()

                // Two decimals with at least one integer digit and no grouping, e.g. 17000.5 gives
                // "17000.50".
                val decimalFormat = DecimalFormat("##0.00")

                mainState.price = decimalFormat.format(it.dealPrice)
                // A price equal to the reference price is shown as DOWN.
                mainState.ratioUpDownState =
                        if (it.dealPrice > it.refPrice) Enums.RatioUpDownState.UP else Enums.RatioUpDownState.DOWN

                // The change amount is ratio × reference price / 100, e.g. ratio 1.5 and reference
                // price 200 give "3.00(1.50%)".
                mainState.ratioUpDownTitle =
                        decimalFormat.format(it.upDownRatio * it.refPrice / 100) + "(${decimalFormat.format(it.upDownRatio)}%)"

            relayMainState.accept(mainState)
        }.addTo(disposable)


    }


    /**
     * Reads the relay's current value, which exists from construction because of its default.
     */
    var indexType: IndexType
        get() = relayMarketIndexType.value!!
        set(value) = relayMarketIndexType.accept(value)

    /**
     * Same effect as the indexType setter.
     */
    fun changeIndexType(indexType: IndexType){
        relayMarketIndexType.accept(indexType)
    }




    // 顯示頁面時要進行的動作
    fun onVisible(){

        // 啟動指數服務 取得以及設定資料
        MarketIndexIPollingService.getInstance()
                .connectChannel(listOf(Constant.TAIEX_CODE,Constant.OTC_INDEX_CODE))
                .subscribe { map ->
                    subjectTAIEX.onNext(map[Constant.TAIEX_CODE]!!)
                    // Each poll pushes both quotes, so a switch of index already has the other
                    // index's latest value.
                    subjectOTCIndex.onNext(map[Constant.OTC_INDEX_CODE]!!)
                }.addTo(instantDisposable)

    }


    // 消失時要進行的動作
    fun onInVisible(){
        // clear, unlike dispose, leaves the container usable, so a later onVisible can subscribe
        // again.
        instantDisposable.clear()
        // 暫停指數服務
    }

}
