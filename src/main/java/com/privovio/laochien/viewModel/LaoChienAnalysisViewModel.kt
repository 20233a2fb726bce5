/*
 * Builds the row list for the stock analysis table and keeps it sorted in step with the parent
 * view model. Cached chip analysis is joined with one of two holder-change maps, filtered to the
 * parent's chosen codes, then either sorted here or reordered to match another table. The table
 * that last took the sort through the parent's sortedTable decides the order. When this table
 * sorts, it publishes its code order back to the parent so the other tables can follow it.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.utility.StorageCacheManager
import android.util.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.stocks.AnalysisSortField
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class LaoChienAnalysisViewModel(
    private val parentViewModel: ChooseStockMainViewModel,
    private val type: ChooseStockType
) :
    BaseViewModel() {


    /**
     * Holds the current sort function. As a BehaviorSubject it replays the latest one whenever the
     * pipeline subscribes again. CHOOSE starts sorted by code, and GROUP_STOCK keeps the incoming
     * order.
     */
    private val sortMethod: BehaviorSubject<(List<BasicInfoModel>) -> List<BasicInfoModel>> = when (type) {
        ChooseStockType.CHOOSE -> BehaviorSubject.createDefault { it.sortedBy { it.code } }
        ChooseStockType.GROUP_STOCK -> BehaviorSubject.createDefault { it -> it }
    }

    private val filterList = BehaviorSubject.create<List<String>>()
    val basicInfoModels = BehaviorRelay.create<List<BasicInfoModel>>()
    val isFingerVisible = MutableLiveData<Boolean>()

    private val fingerStoreKey = "FingerStoreKey"

    init {
        Observables
            .combineLatest(LaoChienStockManger.instance.cachedOverBuySellRatio400InsideTrader.subject,
                LaoChienStockManger.instance.cachedOverBuySellRatio1000InsideTrader.subject) { traderChangeList400, traderChangeList1000 ->
                val allModel = ArrayMap<String, BasicInfoModel>()
                // Copies the cached values under the map's lock so the loop works on a stable
                // snapshot.
                val cachedData = LaoChienStockManger.instance.cachedStockChipsAnalysis.let { synchronized(it) { it.values.toList() } }
                cachedData.forEach {
                    // Stocks closing at 50 or above use the 400 holder data, the rest the 1000 holder data
                    if ((it.close ?: 0.0) >= 50) {
                        // A null close counts as 0, so a stock with close 49.9 or no close reads
                        // the 1000 map. A stock missing from the chosen map is skipped and gets no
                        // row.
                        traderChangeList400[it.target]  ?: return@forEach
                    } else {
                        traderChangeList1000[it.target]  ?: return@forEach
                    }.run {
                        // The if expression yields the holder-change entry, so inside run, this is
                        // that entry, and its near1Week becomes the row's trader change value.
                        allModel[it.target] = BasicInfoModel(it.target, it, this@run.near1Week.toFloat())
                    }
                }
                allModel
            }.switchMap { allModel ->
                parentViewModel.filteredData.map {
                    // Keeps the parent's filtered order and drops codes that have no built model.
                    it.asSequence().mapNotNull { allModel[it] }.toList()
                }.switchMap {
                    // distinctUntilChanged stops a repeated BASIC_INFO, such as one from each
                    // setSortedState call, from restarting the inner subscription.
                    parentViewModel.sortedTable.distinctUntilChanged().switchMap { sortedTable ->
                        if (sortedTable == SortTable.BASIC_INFO) {
                            // Each new sort function re-sorts the current rows. The resulting code
                            // order is pushed to the parent, which is how other tables copy this
                            // sort.
                            sortMethod.map { sort ->
                                sort(it).let {
                                    parentViewModel.sortedOtherList.accept(it.map { it.code })
                                    it
                                }
                            }
                        } else {
                            // Another table owns the sort, so this follows the parent's code order
                            // and drops codes that have no row here.
                            parentViewModel.sortedOtherList.map { codes ->
                                codes.asSequence().mapNotNull { code -> allModel[code] }.toList()
                            }
                        }
                    }
                }
            }
            .subscribe {
                basicInfoModels.accept(it)
            }.addTo(disposable)

        // The finger hint shows only until the key has been stored once, and this check runs only
        // at construction.
        isFingerVisible.value = !StorageCacheManager.exists(fingerStoreKey)
    }

    fun setFingerEffectDone() {
        // This leaves isFingerVisible unchanged. The stored key hides the hint only for view
        // models created later.
        StorageCacheManager.putObject(fingerStoreKey, true)
    }

    fun setFilterList(list: List<String>) {
        filterList.onNext(list)
    }

    /**
     * Ascending sorts on nullable fields place null values first, and descending sorts place them
     * last. A field that is not listed keeps the current sort but still claims the table.
     * NOT_SELECTED and other states fall back to the type's default order.
     */
    fun setSortedState(field: AnalysisSortField, sortState: SortButton.State) {
        when (sortState) {
            SortButton.State.UP_SELECTED -> {
                when (field) {
                    AnalysisSortField.CODE -> sortMethod.onNext { list -> list.sortedBy { it.code } }
                    AnalysisSortField.CLOSE -> sortMethod.onNext { list -> list.sortedBy { it.stockChipsAnalysis.close } }
                    AnalysisSortField.QUOTE_CHANG -> sortMethod.onNext { list -> list.sortedBy { it.stockChipsAnalysis.updownRatio } }
                    AnalysisSortField.LARGE_TRADER_TRADE_PROPORTION -> sortMethod.onNext { list -> list.sortedBy { it.insideLargeTraderChange } }
                    AnalysisSortField.THIS_WEEK_QUOTE_CHANGE_TOTAL -> sortMethod.onNext { list -> list.sortedBy { it.stockChipsAnalysis.thisWeekUpdownRatio } }
                    AnalysisSortField.DEAL_VOLUME -> sortMethod.onNext { list -> list.sortedBy { it.stockChipsAnalysis.volume } }
                    else -> {
                    }
                }
            }
            SortButton.State.DOWN_SELECTED -> {
                when (field) {
                    AnalysisSortField.CODE -> sortMethod.onNext { list -> list.sortedByDescending { it.code } }
                    AnalysisSortField.CLOSE -> sortMethod.onNext { list -> list.sortedByDescending { it.stockChipsAnalysis.close } }
                    AnalysisSortField.QUOTE_CHANG -> sortMethod.onNext { list -> list.sortedByDescending { it.stockChipsAnalysis.updownRatio } }
                    AnalysisSortField.LARGE_TRADER_TRADE_PROPORTION -> sortMethod.onNext { list -> list.sortedByDescending { it.insideLargeTraderChange } }
                    AnalysisSortField.THIS_WEEK_QUOTE_CHANGE_TOTAL -> sortMethod.onNext { list -> list.sortedByDescending { it.stockChipsAnalysis.thisWeekUpdownRatio } }
                    AnalysisSortField.DEAL_VOLUME -> sortMethod.onNext { list -> list.sortedByDescending { it.stockChipsAnalysis.volume } }
                    else -> {
                    }
                }
            }
            else -> {
                when (type) {
                    ChooseStockType.CHOOSE -> sortMethod.onNext { list -> list.sortedBy { it.code } }
                    ChooseStockType.GROUP_STOCK -> sortMethod.onNext { list -> list }
                }
            }
        }
        // This comes after the sort is set, so that switching to BASIC_INFO subscribes to
        // sortMethod and replays the new function straight away.
        parentViewModel.sortedTable.accept(SortTable.BASIC_INFO)
    }

}
