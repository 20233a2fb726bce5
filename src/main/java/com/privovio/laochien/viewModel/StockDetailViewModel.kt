/*
 * Drives a stock detail screen that steps through a fixed list of stock codes, keeping the shown
 * code in currentStockCodeRelay and deriving the rest from it. Each new code disconnects and
 * reconnects the StockDetailService real-time channel, turns loading on and seeds the chart relay
 * with an empty SymbolStockDetail. Each real-time update turns loading off and rebuilds the
 * top-left price state, merging in group membership from setCustomGroupData. The shown code also
 * feeds LiveData for the code-name text, the name and a per-stock info record, plus a tag line
 * built from four code sets. Subscriptions are added to disposable, and onCleared also disconnects
 * the channel.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.StockDetailService
import android.liqi.com.library.extension.toDecimalFormat
import android.liqi.com.library.extension.toDoubleSafely
import android.util.ArrayMap

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.laochien.R
import com.privovio.laochien.extension.combine
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.utils.getResString
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.github.kittinunf.result.success
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo

import java.text.DecimalFormat

/*
* 個股詳細頁面
* */
class StockDetailViewModel(
    var currentStockCodeIndex: Int,
    private val stockCodes: List<String>
) : BaseViewModel() {
    /**
     * When non-empty, getWarrentSet and getDayTradeSet emit this set directly instead of calling
     * MobileService.
     */
    private val cachedWarrentSet = mutableSetOf<String>()

    private val cachedDayTradeSet = mutableSetOf<String>()

    /**
     * Code-to-name map from setStockCodeNameMap, combined with currentStockCode, so stockCodeName
     * and stockName show "-" for a code missing from it.
     */
    private val keyNameMap = MutableLiveData<ArrayMap<String, String>>()

    /**
     * Union of stock codes across all custom groups, read on every real-time update and, when it
     * changes, applied to the latest relayMainState.
     */
    private val groupDataRelay = BehaviorRelay.create<Set<String>>()

    //畫面上方顯示股名與標籤的可觀察資料
    var titleText = BehaviorRelay.create<String>()

    //改變目前顯示股票代號的可觀察資料
    var currentStockCodeRelay = BehaviorRelay.create<String>()

    //即時幣即時詳細資料(for stockDetailLiveChartView)
    val relaySymbolStockDetail = BehaviorRelay.create<SymbolStockDetail>()

    //個股詳細頁，左上角股價狀態資料
    val relayMainState = BehaviorRelay.createDefault(StockPriceTitleTextView.MainState())

    //目前發送即時價 StockDetailWebService 的股票代號
    private val currentStockCode: LiveData<String> = LiveDataReactiveStreams.fromPublisher(
        currentStockCodeRelay.toFlowable(BackpressureStrategy.LATEST)
    )

    // 取得目前股票代號的股票代號與名稱合成的文字
    val stockCodeName: LiveData<String> = Transformations.map(currentStockCode.combine(keyNameMap))
        { (code: String?, keyNameMap: ArrayMap<String, String>?) ->
            fetchStockName(code, keyNameMap)
        }

    // 取得目前股票名稱
    val stockName: LiveData<String> = Transformations.map(currentStockCode.combine(keyNameMap))
        { (code: String?, keyNameMap: ArrayMap<String, String>?) ->
            keyNameMap?.get(code) ?: "-"
        }

    //目前股票的一些資料解析
    val stockInfo: LiveData<DtNoObject.Data6389998> = Transformations.switchMap(currentStockCode) { code ->
        fetchStockInfo(code)
    }

    /**
     * The initial code is pushed before the subscriptions below; because a BehaviorRelay replays
     * its latest value, each subscription still runs once for it, connecting the channel and
     * building the title.
     */
    init {
        //初始化 股票代號
        currentStockCodeRelay.accept(stockCodes.getOrNull(currentStockCodeIndex))

        /*
          取得個股即時價
          有更新時要做的
          1.關閉loading
          2.更新即時價資料
          3.判斷是否漲跌與更換顯示文字顏色與icon
          4.設定是否有加入個股群組
          5.傳送給即時價圖表資料
        * */
        StockDetailService.instance.instantDataChannel
            .subscribe { symbolStockDetail ->
                //關閉loading
                isLoading().onNext(false)

                //即時價資料
                var mainState = StockPriceTitleTextView.MainState()

                // The state is built fresh for each update, so fields not set here keep MainState
                // defaults; this pattern always shows two decimals, for example 12.5 becomes
                // "12.50".
                var formatter = DecimalFormat("##0.00")

                //是否加入群組
                mainState.isInStockGroup =
                    groupDataRelay.value?.contains(symbolStockDetail.code) ?: false

                //即時價
                mainState.price = formatter.format(symbolStockDetail.price?.toDoubleSafely(0.0))

                //決定上下漲跌的樣式
                if (symbolStockDetail.price!!.toDoubleSafely(0.0) > symbolStockDetail.refPrice!!.toDoubleSafely(0.0)) {
                    // Only a price strictly above the reference counts as UP; an unchanged price,
                    // such as 50.0 against a reference of 50.0, is shown as DOWN.
                    mainState.ratioUpDownState = Enums.RatioUpDownState.UP
                } else {
                    mainState.ratioUpDownState = Enums.RatioUpDownState.DOWN
                }

                //設定上下跌資訊跟顯示文字
                mainState.ratioUpDownTitle =
                    "${symbolStockDetail.updown.toDecimalFormat("###.##")}(${symbolStockDetail.updownRatio.toDecimalFormat(
                        "###.##"
                    )}%)"

                //狀態傳給畫面
                relayMainState.accept(mainState)

                //即時價資料更新給 即時價圖表
                relaySymbolStockDetail.accept(symbolStockDetail)

            }.addTo(disposable)

        /*
        是否加入個股群組更新時要做的事
        1.更新畫面資料
        * */
        groupDataRelay.subscribe { groupSet ->
            var relayValue = relayMainState.value
            // The current MainState object is changed in place and re-emitted, so observers get
            // the new group flag without losing the price fields.
            relayValue?.let {
                // Membership is checked against the code now shown, not the code of the last
                // real-time update.
                it.isInStockGroup = groupSet.contains(currentStockCodeRelay.value)
            }
            relayMainState.accept(relayValue)
        }.addTo(disposable)

        /*
        監聽目前顯示股票代號更新要做的事
        1.斷開已存在的Web Service 與 Channel
        2.開啟loading
        4.將要更新目前股票代號的即時價所要顯示的資料發送
        5.連接即時價 Web Service
        * */
        currentStockCodeRelay.subscribe {stockCode ->
            //斷開webservice與channel
            StockDetailService.instance.disconnectChannel()

            //開啟loading
            isLoading().onNext(true)

            //新的股票代號的即時價顯示資料
            relaySymbolStockDetail.accept(SymbolStockDetail(stockCode))

            //連接即時價 Web Service
            StockDetailService.instance.connectChannel(stockCode)
        }.addTo(disposable)

        /*
        : 當股票代號跟著換時吃換股票名稱與文字樣式顯示
        * */
        currentStockCodeRelay.switchMap{  stockCode ->
            Observables.combineLatest(ConditionFilterHelper.instance.cachedDayTrade.subject, getWarrentSet(), getDayTradeSet(), ConditionFilterHelper.instance.cachedConvertibleBound.subject) { t1, t2, t3, t4 ->
                StringBuilder()
                    .append(
                        if (t1.contains(stockCode)) {
                            // Each of the four sets picks a yes or no string for the code and the
                            // results are joined with "  /  "; t1 is the cached day-trade subject,
                            // t2 the warrant set, t3 the set from getDayTradeSet and t4 the
                            // convertible bond subject. combineLatest emits only after all four
                            // have emitted once.
                            getResString(R.string.can_dayTrade)
                        } else {
                            getResString(R.string.can_not_dayTrade)
                        }
                    )
                    .append("  /  ")
                    .append(
                        if (t2.contains(stockCode)) {
                            getResString(R.string.has_tseAndOtc)
                        } else {
                            getResString(R.string.not_has_tseAndOtc)
                        }
                    )
                    .append("  /  ")
                    .append(
                        if (t3.contains(stockCode)) {
                            getResString(R.string.has_stockFutures)
                        } else {
                            getResString(R.string.not_has_stockFutures)
                        }
                    )
                    .append("  /  ")
                    .append(
                        if (t4.contains(stockCode)) {
                            getResString(R.string.can_convertibleBond)
                        } else {
                            getResString(R.string.can_not_convertibleBond)
                        }
                    )
                    .toString()
            }

        }.subscribe {
            // switchMap drops the combination for the previous code, so a set arriving late for an
            // old code cannot overwrite the title of the new one.
            titleText.accept(it)
        }.addTo(disposable)
    }


    override fun onCleared() {
        super.onCleared()
        // Closes the real-time channel, which the disposables do not do themselves.
        StockDetailService.instance.disconnectChannel()
    }

    /*
    取得股票代號與股票名稱合併的文字
    * */
    private fun fetchStockName(
        code: String?,
        keyNameMap: ArrayMap<String, String>?
    ): String {
        // For example, code "2330" with no map entry gives "2330 -", and a null code gives "null
        // -".
        val name = keyNameMap?.get(code) ?: "-"
        return String.format("%s %s", code, name)
    }

    fun setStockCodeNameMap(keyNameMap: ArrayMap<String, String>) {
        // LiveData.setValue, so this must be called on the main thread.
        this.keyNameMap.value = keyNameMap
    }

    /*
    取得股票的資料6389998
    * */
    private fun fetchStockInfo(stockCode: String): LiveData<DtNoObject.Data6389998> {
        // A new LiveData per code; switchMap in stockInfo stops observing the one for the previous
        // code.
        val liveData = MutableLiveData<DtNoObject.Data6389998>()

        MobileService.instance.getDtNo6389998(stockCode).subscribe { result ->
            result.success {
                // Only the first record of a successful, non-empty result is used; failures and
                // empty lists leave the LiveData without a value.
                if (it.size > 0) {
                    liveData.value = it[0]
                }
            }
        }.addTo(disposable)

        return liveData
    }

    fun setCustomGroupData(groupData: List<CustomGroupData>) {
        // Duplicates across groups collapse into one entry, and an empty group list emits an empty
        // set, which clears isInStockGroup on the shown state.
        val groups = LinkedHashSet<String>()
        for (g in groupData) {
            for (s in g.stockList) {
                groups.add(s)
            }
        }
        groupDataRelay.accept(groups)
    }

    fun nextStock() {
        // 往後一檔
        if (currentStockCodeIndex + 1 <= stockCodes.size - 1) {
            currentStockCodeIndex++
            currentStockCodeRelay.accept(stockCodes.getOrNull(currentStockCodeIndex))
        }
    }

    fun previousStock() {
        // 往前退一檔
        if (currentStockCodeIndex - 1 >= 0) {
            currentStockCodeIndex--
            currentStockCodeRelay.accept(stockCodes.getOrNull(currentStockCodeIndex))
        }
    }

    private fun getWarrentSet(): Observable<Set<String>> {
        if (cachedWarrentSet.isEmpty()) {
            return MobileService.instance.getStockWarrantSet().map {
                val (data, error) = it
                // A response without data throws its error's exception, or a plain Exception,
                // which onErrorReturn turns into an empty set so combineLatest still gets a value
                // and every code shows the "not" string.
                data?.toSet() ?: throw (error?.exception ?: Exception())
            }.onErrorReturn { emptySet<String>() }
        }
        return Observable.just(cachedWarrentSet)
    }

    private fun getDayTradeSet(): Observable<Set<String>> {
        if (cachedWarrentSet.isEmpty()) {
            // Same mapping as getWarrentSet, applied to the day-trade set request.
            return MobileService.instance.getStockDayTradeSet().map {
                val (data, error) = it
                data?.toSet() ?: throw (error?.exception ?: Exception())
            }.onErrorReturn { emptySet<String>() }
        }
        return Observable.just(cachedWarrentSet)
    }
}
