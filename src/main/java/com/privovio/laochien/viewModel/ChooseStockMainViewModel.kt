package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.service.MarketIndexIPollingService
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.IDeliverScrollPosition
import com.privovio.laochien.utils.ScrollPosition
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * Parent of the three stock tables (analysis, large trader, chips). CHOOSE lists the codes that pass
 * the screener's conditions; GROUP_STOCK lists the selected custom group. The table last sorted by
 * the user owns the order (sortedTable) and publishes it in sortedOtherList for the other two.
 */
class ChooseStockMainViewModel(private val type: ChooseStockType) : BaseViewModel(), IDeliverScrollPosition {

    val filteredData: BehaviorRelay<List<String>> = BehaviorRelay.create()
    val sortedTable: BehaviorRelay<SortTable> = BehaviorRelay.createDefault(SortTable.BASIC_INFO)
    val sortedOtherList: BehaviorRelay<List<String>> = BehaviorRelay.create()
    val groupStockIds: BehaviorSubject<ArrayList<String>> = BehaviorSubject.create()
    val groupEditViewIsVisible: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    // 大盤與櫃買指數漲跌幅(%)
    val twa00Change = MutableLiveData<Double>()
    val twc00Change = MutableLiveData<Double>()

    override val scrollPositionRelay: BehaviorRelay<ScrollPosition> = BehaviorRelay.create()

    // 頁面顯示時才要觀察的
    private val visibleDisposable = CompositeDisposable()

    init {
        LaoChienStockManger.instance.isLoading.subscribe { isLoading.onNext(it) }.addTo(disposable)
    }

    /**
     * CHOOSE re-filters whenever the settings are saved or the condition signals change, against
     * the monitor target chosen in the filter page.
     */
    private fun codes(): Observable<List<String>> = when (type) {
        ChooseStockType.CHOOSE -> Observables.combineLatest(
            ConditionFilterHelper.instance.filterSettingsSubject,
            LaoChienStockManger.instance.subjectRecoverEvent.startWith(Unit)
        ).switchMap { (settings, _) ->
            ConditionFilterHelper.instance.getFilterList(ConditionFilterHelper.instance.monitorTarget, settings)
        }
        ChooseStockType.GROUP_STOCK -> groupStockIds.map { it.toList() }
    }

    fun onVisible() {
        codes().subscribe { filteredData.accept(it) }.addTo(visibleDisposable)
    }

    fun onInVisible() {
        visibleDisposable.clear()
    }

    fun startPollingMarketIndex() {
        MarketIndexIPollingService.getInstance()
            .connectChannel(listOf(Constant.TAIEX_CODE, Constant.OTC_INDEX_CODE))
            .subscribe { map ->
                map[Constant.TAIEX_CODE]?.let { twa00Change.postValue(it.upDownRatio) }
                map[Constant.OTC_INDEX_CODE]?.let { twc00Change.postValue(it.upDownRatio) }
            }.addTo(visibleDisposable)
    }

    override fun onCleared() {
        visibleDisposable.clear()
        super.onCleared()
    }
}
