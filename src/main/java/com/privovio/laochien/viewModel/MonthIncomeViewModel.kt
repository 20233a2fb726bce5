/*
 * Fetches monthly income records for a stock, pairs each with a running sum of its monthly YoY
 * value that restarts every calendar year, and publishes the list newest-first through a subject
 * that starts as an empty list. Each call cancels the previous request first.
 */
package com.privovio.laochien.viewModel

import android.liqi.com.library.cmoney.client.service.MobileService
import com.github.kittinunf.result.success
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar

class MonthIncomeViewModel: BaseViewModel() {

    val monthIncomeData = BehaviorSubject.createDefault<List<DetailMonthIncomeModel>>(listOf())

    private var requestDisposable: Disposable? = null

    fun updateStockID(stockId:String) {
        // Disposing the pending request stops a late answer for an earlier stock from overwriting
        // the current list.
        requestDisposable?.dispose()
        requestDisposable = MobileService.instance
                .getDtNo6386271(stockId)
                .subscribe { result ->
                    result.success {
                        // Oldest-first order lets the sum build month by month within each year.
                        val data = it.sortedBy { it.date }
                        val calendar = Calendar.getInstance()

                        // Running sum of monthly YoY, restarted at each new year
                        var year = 0
                        var value = 0.0
                        val result = mutableListOf<DetailMonthIncomeModel>()
                        data.forEach { item ->
                            calendar.time = item.date
                            // Example: Nov 2022 YoY 3, Dec 2022 YoY 2, Jan 2023 YoY 4 gives sums
                            // 3, 5, 4.
                            if(year != calendar.get(Calendar.YEAR)) {
                                value = 0.0
                            }
                            year = calendar.get(Calendar.YEAR)

                            value += item.monthIncomeYoY
                            val itemResult = DetailMonthIncomeModel(item, value)
                            result.add(itemResult)
                        }

                        // On a failed result nothing is emitted, so subscribers keep the previous
                        // list.
                        monthIncomeData.onNext(result.sortedByDescending { it.dtNoData6386271.date })
                    }
                }.addTo(disposable)

    }
}
