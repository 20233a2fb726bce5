/*
 * Turns weekly rows fetched for one stock into per-week LargeTraderTrade entries and a signal tag
 * for the view. updateStockID fetches rows into largeTraderData, and combineLatest over that
 * subject, dataType and timePeriod recomputes the list whenever any of the three emits, so
 * changing type or period reuses the rows already held without a new request. The result is
 * published to largeTraderDataByType, then scanned to post a record-high tag, a buy or sell streak
 * tag, or null to tag.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.MobileService
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.model.LargeTraderTrade
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.utils.formatSecondDecimalNumber
import com.github.kittinunf.result.success
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class LargeTraderTradeViewModel : BaseViewModel() {
    /**
     * Holds the latest signal; null means no signal or fewer than 26 output rows.
     */
    val tag = MutableLiveData<Tag>()
    var largeTraderData: BehaviorSubject<ArrayList<DtNoObject.Data6389661>> = BehaviorSubject.createDefault(arrayListOf())
    var largeTraderDataByType = BehaviorSubject.createDefault(arrayListOf<LargeTraderTrade>())
    val dataType: BehaviorSubject<Enums.LargeTraderTradeType> = BehaviorSubject.createDefault(Enums.LargeTraderTradeType.OVER_400)
    /**
     * Starts at HALF_YEAR, so the first computations trim to the latest 27 rows until
     * setTimePeriod changes it.
     */
    private val timePeriod: BehaviorSubject<TimePeriod> = BehaviorSubject.createDefault(TimePeriod.HALF_YEAR)

    /**
     * Weeks kept for HALF_YEAR, and also the minimum row count before any tag is derived.
     */
    private val halfYearWeekSize = 26

    /**
     * Kept apart from disposable so a new stock request can cancel just the previous request.
     */
    private var requestDisposable: Disposable? = null

    init {
        // createDefault gives every subject a value, so combineLatest emits at once with the empty
        // list, which yields an empty result and a null tag.
        Observables.combineLatest(largeTraderData, dataType, timePeriod).map { (response, type, period) ->
            val source = response.sortedBy { it.date }
            val targetDatas = ArrayList<LargeTraderTrade>()
            var sellOverDepositoryChange = 0.0 //賣壓
            // One extra week is kept because the first entry only serves as the previous week
            val dataGroup = when (period!!) {
                TimePeriod.HALF_YEAR -> {
                    when (source.size > halfYearWeekSize) {
                        // With 30 rows, lastIndex is 29, so the slice covers indices 3 to 29, 27
                        // rows; the first only feeds previous-week values, leaving 26.
                        true -> source.subList(source.lastIndex - halfYearWeekSize, source.size)
                        false -> source
                    }
                }

                TimePeriod.ONE_YEAR -> source
            }

            dataGroup.forEachIndexed { i,bean ->
                var ratio = 0.0 //千張大戶持股
                var todayGroup: Int? = 0  //本週千張以上大戶
                var lastGroup: Int? = null //上週千張以上大戶
                var todayPeople = bean.majorTradeToatalEndOfWeek //本週千張以上大戶
                // The first row has no previous week, so 0.0 stands in; its result is never added
                // anyway.
                var lastPeople = when (i > 0) {
                    true -> dataGroup[i - 1].majorTradeToatalEndOfWeek //上週千張以上大戶
                    false -> 0.0
                }

                var trade = 0
                when (type) {
                    Enums.LargeTraderTradeType.OVER_400 -> {
                        ratio = bean.over400LotConsolidationRatio
                        todayGroup = bean.moreThan400
                        // A null previous count on the first row forces largeTraderTrade to 0.0
                        // below.
                        lastGroup = when (i > 0) {
                            true -> dataGroup[i - 1].moreThan400
                            false -> null
                        }
                        trade = bean.over400trade
                    }
                    Enums.LargeTraderTradeType.OVER_1000 -> {
                        ratio = bean.over1000LotConsolidationRatio
                        todayGroup = bean.moreThan1000
                        lastGroup = when (i > 0) {
                            true -> dataGroup[i - 1].moreThan1000
                            false -> null
                        }
                        trade = bean.over1000trade
                    }
                }

                // Example: counts 120 now and 100 before, majorTradeToatal 10, todayPeople 8,
                // lastPeople 6, xValue null so factor 1.0: 20 - (10 - 8 + 6) * 1.0 = 12.0.
                val largeTraderTrade = when{
                    todayGroup == null || lastGroup == null || bean.capitalStock == 0.0 || bean.majorTradeToatal == null
                            || todayPeople == null || lastPeople == null -> 0.0
                    else -> {
                        val sharePer =  bean.xValue ?: 1.0     //大戶股數比率
                        (todayGroup - lastGroup).toDouble() - (bean.majorTradeToatal!!-todayPeople+lastPeople) * sharePer
                    }
                }

                // Running total from the start of the slice that adds only weeks whose
                // depositoryChangeOver1 is under 1, so each row carries the sum of all earlier
                // qualifying weeks and itself.
                if(i>0){
                    if(bean.depositoryChangeOver1 < 1.0f){
                        sellOverDepositoryChange += largeTraderTrade
                    }
                }

                // Row 0 only supplies previous-week values, so the output has one row fewer than
                // dataGroup.
                if(i != 0){
                    targetDatas.add(
                        LargeTraderTrade(
                            bean.date,
                            ratio.toFloat(),
                            formatSecondDecimalNumber(largeTraderTrade),
                            bean.majorShareholdingRatio.toFloat(),
                            bean.close.toFloat(),
                            formatSecondDecimalNumber(sellOverDepositoryChange),
                            trade,
                            bean.depositoryChange,
                            bean.weekDepositoryUpDown,
                            bean.depositoryChangeOver1
                        )
                    )
                }
            }
            targetDatas
        }.doOnNext { targetDatas->
                largeTraderDataByType.onNext(ArrayList(targetDatas.toList()))
                val validData = targetDatas.isNotEmpty() && targetDatas.size >= halfYearWeekSize
                if (validData) {
                    val validGroup = targetDatas.subList(targetDatas.size - halfYearWeekSize, targetDatas.size)

                    // True when the last of the final 26 rows ties or holds the highest
                    // cumulateUpDown; this outranks any streak.
                    val isBreakWaterRecord = validGroup.maxBy { it.cumulateUpDown }!!.cumulateUpDown == validGroup.last().cumulateUpDown
                    val lastDepositoryData =  targetDatas.last()
                    // A last row whose ratio is exactly 0 is passed over so the streak starts at
                    // the row before it.
                    val targetIndex = when(lastDepositoryData.largeTraderTradeRatio == 0.0f){
                        true -> targetDatas.lastIndex - 1
                        else -> targetDatas.lastIndex
                    }
                    var lastDepositoryData2 = targetDatas[targetIndex]
                    when {
                        isBreakWaterRecord -> tag.postValue(Tag.WaterBreakOver)
                        else ->{
                            // At most one group is seeded, by the sign of the start row; with a
                            // zero ratio both stay empty and the loop below stops at the first row
                            // it doesn't skip.
                            val buyTempGroup = arrayListOf<LargeTraderTrade>().also {
                                when {
                                    lastDepositoryData2.largeTraderTradeRatio ?: 0.0f > 0 -> {
                                        it.add(lastDepositoryData2)
                                    }
                                }
                            }

                            val sellTempGroup = arrayListOf<LargeTraderTrade>().also {
                                when {
                                    lastDepositoryData2.largeTraderTradeRatio ?: 0.0f < 0 -> {
                                        it.add(lastDepositoryData2)
                                    }
                                }
                            }
                            // Walks back from the start row: rows with depositoryChangeOver1 of 1
                            // or more are skipped without ending the streak, and a row of the
                            // other sign or zero ends it. Example: +2, +1, a skipped row, +3 gives
                            // a buy group of 3.
                            for (i in targetIndex - 1 downTo 0) {
                                lastDepositoryData2 = targetDatas[i]
                                if(lastDepositoryData2.depositoryChangeOver1 >= 1f){
                                    continue
                                }else if(buyTempGroup.isNotEmpty() && lastDepositoryData2.largeTraderTradeRatio ?: 0.0f > 0) {
                                    buyTempGroup.add(lastDepositoryData2)
                                } else if(sellTempGroup.isNotEmpty() && lastDepositoryData2.largeTraderTradeRatio ?: 0.0f < 0) {
                                    sellTempGroup.add(lastDepositoryData2)
                                } else {
                                    break
                                }
                            }
                            when {
                                // A streak needs at least 3 rows; only one group can be non-empty,
                                // so the order of checks does not change the result.
                                buyTempGroup.size >=3 -> tag.postValue(Tag.ContinueBuyOver(buyTempGroup.size))
                                sellTempGroup.size >=3 -> tag.postValue(Tag.ContinueSellOver(sellTempGroup.size))
                                else -> tag.postValue(null)
                            }
                        }
                    }
                } else {
                    tag.postValue(null)
                }
        }.subscribe().addTo(disposable)
    }

    fun updateStockID(stockId: String){
        // Cancels an in-flight fetch so an older stock's rows cannot overwrite a newer one.
        requestDisposable?.dispose()
        isLoading.onNext(true)
        requestDisposable = MobileService.instance.getDtNo6389661(stockId, 61)
            .subscribe { result ->
                result.success {
                    largeTraderData.onNext(it)
                }
                // Loading is cleared whether or not the result succeeded; on failure
                // largeTraderData keeps its previous rows.
                isLoading.onNext(false)
            }.addTo(disposable)
    }

    fun setTimePeriod(timePeriod: TimePeriod){
        // Re-runs the computation in init on the rows already held.
        this.timePeriod.onNext(timePeriod)
    }

    enum class TimePeriod{
        HALF_YEAR,
        ONE_YEAR
    }

    sealed class Tag{
        /**
         * weekAmount is the streak length, at least 3.
         */
        data class ContinueBuyOver(val weekAmount: Int): Tag()
        data class ContinueSellOver(val weekAmount: Int): Tag()
        object WaterBreakOver: Tag()
    }
}
