/*
 * Turns the chosen reveal type into a sorted list of insider-trader rows for the stock codes the
 * parent view model currently shows. The reveal type picks one cached data source, and the
 * parent's filtered codes select rows from it. The parent's sortedTable then decides whether this
 * tab sorts the rows itself or follows an order another tab published in sortedOtherList. When
 * this tab sorts, it writes its resulting codes back to sortedOtherList. setSortedState swaps the
 * sort function, and revealType swaps the data source.
 */
package com.privovio.laochien.viewModel

import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.service.LaoChienInsiderTrader
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.stocks.LargeTraderSortField
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * type sets both the starting sort and the order restored when a sort button is cleared.
 */
class LargeTraderRevealViewModel(
    private val parentViewModel: ChooseStockMainViewModel,
    private val type: ChooseStockType
) : BaseViewModel() {
    /**
     * Mirrors the account's pro flag, delivered on the main thread by the first subscription in
     * init.
     */
    val isProUIVisible: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * The pipeline's output, holding the rows after filtering and sorting, and it replays the
     * latest list to new observers.
     */
    val laoChienInsiderTrader: BehaviorRelay<List<LaoChienInsiderTrader>> = BehaviorRelay.create()

    /**
     * Starts at TRADE_PROPORTION_400, so a source loads on creation and the revealType getter
     * always has a value.
     */
    private val relayRevealType: BehaviorRelay<RevealType> =
        BehaviorRelay.createDefault(RevealType.TRADE_PROPORTION_400)

    /**
     * Holds the function applied to the filtered rows. Pushing a new function re-sorts the current
     * rows without reloading, because init maps over this subject inside the INSIDE_TRADER branch.
     * For CHOOSE the default orders by code, while GROUP_STOCK keeps the parent's order.
     */
    internal val sortMethod: BehaviorSubject<(List<LaoChienInsiderTrader>) -> List<LaoChienInsiderTrader>> =
        when (type) {
            ChooseStockType.CHOOSE
            -> BehaviorSubject.createDefault { list ->
                list.sortedBy { it.code }
            }
            ChooseStockType.GROUP_STOCK
            -> BehaviorSubject.createDefault { list ->
                list
            }
        }

    init {
        AuthIdentifyService.instance.relayIsPro
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                isProUIVisible.onNext(it)
            }
            .addTo(disposable)

        // Setting the same reveal type again neither shows the loading state nor resubscribes to
        // the source.
        relayRevealType.distinctUntilChanged()
            .doOnNext {
                isLoading().onNext(true)
            }
            .switchMap { revealType: RevealType ->
                when (revealType) {
                    // Each reveal type maps to its own cached subject, and switchMap drops the
                    // previous one, so only the latest type's data reaches the list.
                    RevealType.TRADE_PROPORTION_400
                    -> LaoChienStockManger.instance.cachedOverBuySellRatio400InsideTrader.subject
                    RevealType.TRADE_PROPORTION_1000
                    -> LaoChienStockManger.instance.cachedOverBuySellRatio1000InsideTrader.subject
                    RevealType.SHAREHOLDING_SHARES_400
                    -> LaoChienStockManger.instance.cachedShareHolderAmount400InsideTrader.subject
                    RevealType.SHAREHOLDING_SHARES_1000
                    -> LaoChienStockManger.instance.cachedShareHolderAmount1000InsideTrader.subject
                    RevealType.SHAREHOLDING_COST_400
                    -> LaoChienStockManger.instance.cachedHoldingCost400InsideTrader.subject
                    RevealType.SHAREHOLDING_COST_1000
                    -> LaoChienStockManger.instance.cachedHoldingCost1000InsideTrader.subject
                }
            }
            .switchMap { result ->
                //上層資料流 -> 自選 or 股票分類
                return@switchMap parentViewModel.filteredData
                    .map {
                        // Items of the parent's filtered list that have no entry in the current
                        // source are dropped rather than producing null rows.
                        it.mapNotNull { item ->
                            result[item]
                        }
                    }
                    .switchMap { filterList ->
                        //非此頁籤變動
                        return@switchMap parentViewModel.sortedTable
                            .distinctUntilChanged()
                            .switchMap { sortTable: SortTable ->
                                if (sortTable == SortTable.INSIDE_TRADER) {
                                    //當此頁籤變動 更新上層排序
                                    return@switchMap sortMethod.map {
                                        // The sorted codes are published so other tabs can show
                                        // the same order. The else branch below reads this list
                                        // back and looks each code up in result, so result is
                                        // keyed the same way as the filtered items.
                                        it(filterList).also { insideTraderList ->
                                            parentViewModel.sortedOtherList.accept(
                                                insideTraderList.map { item ->
                                                    item.code
                                                }
                                            )
                                        }
                                    }
                                }
                                else return@switchMap parentViewModel.sortedOtherList
                                    .map { otherList ->
                                        otherList.mapNotNull { item ->
                                            result[item]
                                        }
                                    }
                            }
                    }
            }
            .subscribe({ list ->
                laoChienInsiderTrader.accept(list)
                // Loading is cleared on each emitted list and on error, so the indicator set in
                // doOnNext does not stay on.
                isLoading().onNext(false)
            }, {
                isLoading().onNext(false)
            })
            .addTo(disposable)
    }

    /**
     * The non-null assertion holds because the relay has a default, and setting a value feeds the
     * pipeline in init.
     */
    var revealType: RevealType
        get() = relayRevealType.value!!
        set(value) = relayRevealType.accept(value)

    /**
     * UP_SELECTED sorts ascending by the field, DOWN_SELECTED sorts descending, and any other
     * state restores the type's default. For example, with near1Week values 3, -1 and 2, UP gives
     * -1, 2, 3 and DOWN gives 3, 2, -1.
     */
    fun setSortedState(field: LargeTraderSortField, sortState: SortButton.State) {
        when (sortState) {
            SortButton.State.UP_SELECTED -> {
                when (field) {
                    LargeTraderSortField.CODE -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.code }
                        }
                    }
                    LargeTraderSortField.NEARLY_WEEK -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.near1Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_TWO_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.near2Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_THREE_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.near3Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_FOUR_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.near4Week }
                        }
                    }
                }
            }
            SortButton.State.DOWN_SELECTED -> {
                when (field) {
                    LargeTraderSortField.CODE -> {
                        sortMethod.onNext { list ->
                            list.sortedByDescending { it.code }
                        }
                    }
                    LargeTraderSortField.NEARLY_WEEK -> {
                        sortMethod.onNext { list ->
                            list.sortedByDescending { it.near1Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_TWO_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedByDescending { it.near2Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_THREE_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedByDescending { it.near3Week }
                        }
                    }
                    LargeTraderSortField.THE_PAST_FOUR_WEEKS -> {
                        sortMethod.onNext { list ->
                            list.sortedByDescending { it.near4Week }
                        }
                    }
                }
            }
            else -> {
                when (type) {
                    ChooseStockType.CHOOSE
                    -> {
                        sortMethod.onNext { list ->
                            list.sortedBy { it.code }
                        }
                    }
                    ChooseStockType.GROUP_STOCK
                    -> {
                        sortMethod.onNext { list ->
                            list
                        }
                    }
                }
            }
        }
        // Makes this tab the sort owner so init switches to the sortMethod branch. If sortedTable
        // already holds INSIDE_TRADER, distinctUntilChanged filters the repeat, and the new
        // sortMethod value alone re-sorts the rows.
        parentViewModel.sortedTable.accept(SortTable.INSIDE_TRADER)
    }

    /**
     * Each value selects one cached source in init's switchMap, pairing three measures with a 400
     * or 1000 variant.
     */
    enum class RevealType {
        TRADE_PROPORTION_400,

        TRADE_PROPORTION_1000,

        SHAREHOLDING_SHARES_400,

        SHAREHOLDING_SHARES_1000,

        SHAREHOLDING_COST_400,

        SHAREHOLDING_COST_1000,
    }
}
