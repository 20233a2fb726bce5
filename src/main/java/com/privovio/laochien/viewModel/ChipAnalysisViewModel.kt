/*
 * Turns the parent's filtered stock codes into chip-analysis rows for one table, and keeps the row
 * order in step with sibling tables through the parent view model. When this table owns sorting,
 * it sorts the rows with the current sort function and publishes the resulting code order.
 * Otherwise it reorders its rows to match the code list that another table published.
 * setSortedState swaps the sort function and claims sort ownership, so the running stream re-sorts
 * at once.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.stocks.ChipAnalysisSortField
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

class ChipAnalysisViewModel(private val parentViewModel: ChooseStockMainViewModel, private val type: ChooseStockType) : BaseViewModel() {
    /**
     * Holds the latest rows for the view; as a BehaviorRelay, it hands the last emitted list to
     * each new subscriber at once.
     */
    val stockAnalysis = BehaviorRelay.create<List<StockChipsAnalysis>>()

    /**
     * Holds the current sort function and replays the latest one on subscription, so regaining
     * ownership reapplies the last chosen sort. By default, CHOOSE sorts by target and GROUP_STOCK
     * keeps the filtered order.
     */
    private val sortMethod =
        when (type) {
            ChooseStockType.CHOOSE -> BehaviorSubject.createDefault { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.target } }
            ChooseStockType.GROUP_STOCK -> BehaviorSubject.createDefault { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis }
        }

    init {
        // Codes without a cached entry are dropped, so codes [A, B, C] with only A and C cached
        // give rows [A, C]. The read holds the map's monitor, so it is serialized with other
        // blocks that synchronize on that same map.
        parentViewModel.filteredData
            .map { stockCodes ->
                synchronized(LaoChienStockManger.instance.cachedStockChipsAnalysis) { stockCodes.mapNotNull { LaoChienStockManger.instance.cachedStockChipsAnalysis[it] } }
            }
            .switchMap { filterList ->
                parentViewModel.sortedTable
                    .distinctUntilChanged()
                    .switchMap {
                        // Only the owning table subscribes to sortMethod, and in that branch it
                        // does not listen to sortedOtherList, so publishing its own order there
                        // does not loop back into it.
                        if (it == SortTable.CHIP_ANALYSIS) {
                            sortMethod.map { method ->
                                method.invoke(filterList).also {
                                    // Publishes the sorted codes so that tables taking the else
                                    // branch can line up their rows with this order.
                                    parentViewModel.sortedOtherList.accept(it.map { it.target })
                                }
                            }
                        } else {
                            // Another table owns the sorting: follow its order of stock codes
                            parentViewModel.sortedOtherList.map {
                                // Rows here come from the codes in sortedOtherList looked up in
                                // the cache, not from filterList, and codes with no cached entry
                                // are skipped.
                                synchronized(LaoChienStockManger.instance.cachedStockChipsAnalysis) { it.mapNotNull { LaoChienStockManger.instance.cachedStockChipsAnalysis[it] } }
                            }
                        }
                    }
            }.subscribe {
                stockAnalysis.accept(it)
            }.addTo(disposable)
    }

    /**
     * UP_SELECTED sorts ascending and DOWN_SELECTED sorts descending by the chosen field; any
     * other state restores the default order for this type.
     */
    fun setSortedState(field: ChipAnalysisSortField, sortState: SortButton.State) {
        when (sortState) {
            SortButton.State.UP_SELECTED -> {
                when (field) {
                    ChipAnalysisSortField.CODE -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.target } }
                    ChipAnalysisSortField.FOREIGN_SHARE_RATIO -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.foreign_investors_shareholding_ratio } }
                    ChipAnalysisSortField.FOREIGN_OVER_BUY_SELL_5D -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.foreign_investor_net_buy_sell_near_five_days } }
                    ChipAnalysisSortField.INVESTEMENT_SHARE_RATIO -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.investment_trust_shareholding_ratio } }
                    ChipAnalysisSortField.INVESTEMENT_OVER_BUY_SELL_5D -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.investment_trust_buy_sell_near_five_days } }
                }
            }
            SortButton.State.DOWN_SELECTED -> {
                when (field) {
                    ChipAnalysisSortField.CODE -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedByDescending { it.target } }
                    ChipAnalysisSortField.FOREIGN_SHARE_RATIO -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedByDescending { it.foreign_investors_shareholding_ratio } }
                    ChipAnalysisSortField.FOREIGN_OVER_BUY_SELL_5D -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedByDescending { it.foreign_investor_net_buy_sell_near_five_days } }
                    ChipAnalysisSortField.INVESTEMENT_SHARE_RATIO -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedByDescending { it.investment_trust_shareholding_ratio } }
                    ChipAnalysisSortField.INVESTEMENT_OVER_BUY_SELL_5D -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedByDescending { it.investment_trust_buy_sell_near_five_days } }
                }
            }
            else -> {
                when (type) {
                    ChooseStockType.CHOOSE -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis.sortedBy { it.target } }
                    ChooseStockType.GROUP_STOCK -> sortMethod.onNext { stockAnalysis: List<StockChipsAnalysis> -> stockAnalysis }
                }
            }
        }
        // This runs after onNext, so when this table takes over sorting, the sort function it
        // replays is already the new one. If this table already owned sorting,
        // distinctUntilChanged drops this repeat, and the onNext alone re-sorts.
        parentViewModel.sortedTable.accept(SortTable.CHIP_ANALYSIS)
    }
}
