/*
 * Shows a stock's monthly income as a list and a combined chart inside a parent stock-detail
 * fragment. Each stock code emitted by the parent's StockDetailViewModel is passed to this
 * fragment's MonthIncomeViewModel. Each monthIncomeData emission then rebuilds the list adapter
 * and reloads the chart. Both view models are lateinit and are set in onActivityCreated, so
 * bindData fails if it runs before that. Every subscription is added to the inherited disposable.
 */
package com.privovio.laochien.view.stocks.stockdetail.month_income

import android.os.Bundle
import android.view.View

import android.liqi.com.library.extension.addVerticalDivider

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.privovio.laochien.R
import com.privovio.laochien.chart.OnGestureEventListener
import com.privovio.laochien.chart.setSyncGestureListenerEachOther
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.viewModel.DetailMonthIncomeModel
import com.privovio.laochien.viewModel.MonthIncomeViewModel
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.github.mikephil.charting.charts.Chart

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_month_income.*
import kotlinx.android.synthetic.main.fragment_month_income.view.*

class MonthIncomeFragment : TemplateFragment() {
    companion object {
        fun newInstance(): MonthIncomeFragment {
            return MonthIncomeFragment()
        }
    }

    private lateinit var stockDetailViewModel: StockDetailViewModel
    private lateinit var viewModel: MonthIncomeViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created directly rather than through a provider, so each onActivityCreated call makes a
        // fresh instance.
        viewModel = MonthIncomeViewModel()
        // Scoped to the parent fragment, so this fragment shares the parent's StockDetailViewModel
        // instance. requireParentFragment throws if this fragment is not nested in another
        // fragment.
        stockDetailViewModel = ViewModelProvider(requireParentFragment()).get(
            StockDetailViewModel::class.java)
    }
    override fun initOthers(view: View) {}

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_month_income
    }

    override fun setViews(view: View) {
        view.recyclerView.layoutManager = LinearLayoutManager(context)
        view.recyclerView.setHasFixedSize(true)
        view.recyclerView.addVerticalDivider(
            requireContext(),
            ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_282828)!!,
            1
        )
    }

    override fun setListeners(view: View) {
        // The array holds only combinedChart, and every callback in the listener is empty.
        val chartList = arrayOf<Chart<*>>(
            view.combinedChart
        )

        setSyncGestureListenerEachOther(
            chartList,
            object : OnGestureEventListener {
                override fun onScrollLeftEnd() {
                }

                override fun onScrollRightEnd() {
                }

                override fun onScrollMiddle() {
                }

                override fun onCancelHighlight() {
                }
            }
        )
    }

    override fun bindData() {
        val stockCodeDisposable = stockDetailViewModel.currentStockCodeRelay
            .subscribe {
                // Clears any highlight left from the previous stock before the new code is
                // requested.
                combinedChart.setAllHighLightEnable(false)
                combinedChart.cancelAllHighLight()

                viewModel.updateStockID(it)
            }

        stockCodeDisposable.addTo(disposable)


        // Each emission replaces the adapter with a new MonthIncomeAdapter. The chart gets only
        // each item's dtNoData6386271 part, copied into a new ArrayList.
        val monthIncomeDisposable = viewModel.monthIncomeData
            .subscribe { list: List<DetailMonthIncomeModel> ->
                recyclerView.adapter = MonthIncomeAdapter(list)
                combinedChart.setChartData(ArrayList(list.map { it.dtNoData6386271 }))
            }

        monthIncomeDisposable.addTo(disposable)
    }
}
