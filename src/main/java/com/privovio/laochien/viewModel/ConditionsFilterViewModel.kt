/*
 * Holds an editable copy of the saved filter settings and monitor target for a condition-filter
 * screen. The init block builds the option labels from a string resource followed by custom group
 * names sorted by docNo, then derives the selected index from the current target. setMonitorTarget
 * maps a position back to a target, refreshFilteredCount pushes an event whose latest result
 * updates filteredCount, and save writes the copy back. The CheckBox helpers walk view trees
 * recursively.
 */
package com.privovio.laochien.viewModel

import android.app.Application
import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.MutableLiveData
import com.privovio.laochien.R
import com.privovio.laochien.service.GroupStockService
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.view.stocks.filter.FilterMonitorTarget
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class ConditionsFilterViewModel(application: Application) :
    BaseAndroidViewModel(application) {
    /**
     * Copied in init so edits stay in this view model until save() hands it back to the helper.
     */
    val uiFilterSetting: ConditionFilterHelper.FilterSettings
    private val customGroups: MutableList<CustomTargets?>
    val liveDataMonitorOptionsIndex: MutableLiveData<Int> = MutableLiveData()
    val liveDataMonitorOptions: MutableLiveData<ArrayList<String>> = MutableLiveData()
    var uiMonitorTarget: MutableLiveData<FilterMonitorTarget> =
        MutableLiveData(ConditionFilterHelper.getInstance().monitorTarget)
    val filteredCount = MutableLiveData<Int>()
    private val refreshFilteredCountEvent = PublishSubject.create<Unit>()
    /**
     * Count of fixed options. Custom group labels start at this position, so setMonitorTarget
     * subtracts it to index customGroups.
     */
    private val sizeOfMonitorOptionsFromResource: Int

    fun refreshFilteredCount() {
        refreshFilteredCountEvent.onNext(Unit)
    }

    fun save() {
        // The loading flag is raised before the write and cleared after it.
        isLoading().onNext(true)

        // The settings are not written at all when no target is set.
        if (uiMonitorTarget.value != null) {
            ConditionFilterHelper.getInstance()
                .saveFilterSettings(uiFilterSetting, uiMonitorTarget.value!!)
        }
        isLoading().onNext(false)
    }

    init {
        //取得初始化的設定
        uiFilterSetting = ConditionFilterHelper.getInstance().filterSettingsSubject.value!!.copy()

        customGroups = GroupStockService.getInstance().getAllCustomGroup().toMutableList()

        val options = context.resources.getStringArray(R.array.options_monitor_target)
        sizeOfMonitorOptionsFromResource = options.size
        val list = ArrayList<String>().apply {
            addAll(options)
        }
        // Sorting by docNo keeps the label order equal to the customGroups indexes that
        // setMonitorTarget reads.
        if (customGroups.size > 1) {
            customGroups.sortBy { it!!.docNo }
        }
        customGroups.forEach {
            list.add(it!!.docName)
        }
        liveDataMonitorOptions.value = list

        //初始化index
        uiMonitorTarget.value?.let {
            val index = when (it) {
                is FilterMonitorTarget.TseAndOtc -> {
                    0
                }
                is FilterMonitorTarget.StockFutures -> {
                    1
                }
                is FilterMonitorTarget.DayTrade -> {
                    2
                }
                is FilterMonitorTarget.ConvertibleBond -> {
                    3
                }
                is FilterMonitorTarget.CustomTargets -> {
                    // Custom entries start at 4. A match at customGroups index 2 gives 6, and no
                    // match leaves 4, the first custom entry.
                    var tempIndex = 4
                    customGroups.forEachIndexed { index, customTargets ->
                        if (customTargets!!.docNo == it.customGroupDocNo) {
                            tempIndex += index
                            // This only ends the current lambda call, so later entries are still
                            // checked.
                            return@forEachIndexed
                        }
                    }
                    tempIndex
                }
            }
            liveDataMonitorOptionsIndex.value = index
        }

        // 每次觸發時依目前條件重新計算符合的數量
        refreshFilteredCountEvent.switchMap {
            // switchMap drops the previous count stream when a new event arrives. A null target
            // falls back to TseAndOtc.
            ConditionFilterHelper.getInstance().getFilterList(
                uiMonitorTarget.value ?: FilterMonitorTarget.TseAndOtc(),
                uiFilterSetting
            )
        }.subscribe {
            // postValue lets the count be set from whichever thread emits.
            filteredCount.postValue(it.size)
        }.addTo(super.getDisposable())
    }

    fun setMonitorTarget(position: Int) {
        val monitorTarget = when (position) {
            0 -> FilterMonitorTarget.TseAndOtc()
            1 -> FilterMonitorTarget.StockFutures()
            2 -> FilterMonitorTarget.DayTrade()
            3 -> FilterMonitorTarget.ConvertibleBond()
            else -> {
                // With 4 fixed options, position 5 picks customGroups[1].
                FilterMonitorTarget.CustomTargets(
                    customGroupDocNo = customGroups[position - sizeOfMonitorOptionsFromResource]!!.docNo
                )
            }
        }
        uiMonitorTarget.value = monitorTarget
        // The relay lets other observers of the helper see the new target before save() runs.
        ConditionFilterHelper.getInstance().relayMonitorTarget.accept(monitorTarget)
    }

    /**
     * Depth-first search that returns true at the first checked CheckBox and false for an empty
     * group.
     */
    fun checkBoxsHadChecked(group: ViewGroup): Boolean {
        for (i in 0 until group.childCount) {
            val v = group.getChildAt(i)
            if (v is CheckBox) {
                if (v.isChecked) {
                    return true
                }
            }
            if (v is ViewGroup) {
                if (v.childCount > 0) {
                    if (checkBoxsHadChecked(v)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Gives every CheckBox at any depth the same action, replacing its existing click listener.
     */
    fun setCheckBoxOnClickListner(group: ViewGroup, action: () -> Unit) {
        for (i in 0 until group.childCount) {
            val v = group.getChildAt(i)
            if (v is CheckBox) {
                v.setOnClickListener {
                    action()
                }
            }

            if (v is ViewGroup) {
                if (v.childCount > 0) {
                    setCheckBoxOnClickListner(v, action)
                }
            }
        }
    }
}
