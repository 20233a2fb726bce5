/*
 * Shows per-season ratio records for the stock chosen in the parent fragment, both as a list and
 * as a two-line chart. In onActivityCreated it takes its own view model and the parent-scoped
 * DividendViewModel, then sets up the list, styles the chart, and binds the observers. Each stock
 * id from the parent is passed to setTargetId. Each record list that comes back replaces the
 * adapter data and rebuilds both chart series, the x-axis range, the label renderer and the label
 * formatter from scratch. Axis styling is done once in initChart and is not touched when data
 * changes.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.profit_margin

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.chart.FixedLabelXAxisRender
import com.privovio.laochien.model.Season
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendViewModel
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import io.reactivex.disposables.CompositeDisposable

/**
 * 淨利率
 */
class ProfitMarginFragment : BaseFragment() {

    // viewModel
    private lateinit var viewModel: ProfitMarginViewModel
    /**
     * Taken from the parent fragment's ViewModelProvider, so any fragment asking the same parent
     * gets this instance and sees the same stock id.
     */
    private lateinit var dividendViewModel: DividendViewModel

    // 清單
    private val adapter: ProfitMarginAdapter = ProfitMarginAdapter()

    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance() = ProfitMarginFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profit_margin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ProfitMarginViewModel::class.java)
        // The parent scope is what lets the stock id reach this fragment; requireParentFragment
        // throws if this fragment is not nested in another fragment.
        dividendViewModel = ViewModelProvider(requireParentFragment()).get(DividendViewModel::class.java)
        setView()
        initChart()
        bindData()
    }

    /**
     * 設定ＵＩ
     */
    private fun setView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    /**
     * 繫結資料
     */
    private fun bindData() {
        dividendViewModel.stockId.observe(
            viewLifecycleOwner,
            Observer { stockId ->
                viewModel.setTargetId(stockId)
            }
        )

        // Every emission replaces all list and chart content, so an empty list from a failed load
        // clears both views.
        viewModel.dtNo3283677
            .observe(
                viewLifecycleOwner,
                Observer { profitMarginRecords ->
                    adapter.data = profitMarginRecords
                    adapter.notifyDataSetChanged()
                    // The chart uses the reversed order while the adapter keeps the received
                    // order, so for records [A, B, C] the chart puts C at x=0 and A at x=2.
                    val list = profitMarginRecords.reversed()

                    val entries = mutableListOf<Entry>()
                    val netProfitEntries = mutableListOf<Entry>()
                    val season = mutableListOf<Float>()
                    // X is the index in the reversed list, not a date. The indices of Q1 records
                    // are collected into season; for example, Q1 records at reversed positions 0
                    // and 4 give season [0f, 4f].
                    list.forEachIndexed { index, netIncomeRecord ->
                        entries.add(Entry(index.toFloat(), netIncomeRecord.profitMarginRatio.toFloat()))
                        netProfitEntries.add(Entry(index.toFloat(), netIncomeRecord.netIncomeRatio.toFloat()))
                        // A record with a null yearSeason or season is never counted as Q1.
                        if (netIncomeRecord.yearSeason?.season == Season.Q1) {
                            season.add(index.toFloat())
                        }
                    }
                    // The purple line plots profitMarginRatio against the left axis, with values,
                    // circles and tap highlighting turned off.
                    val dateSet1 = LineDataSet(entries, "roe").apply {
                        color = ContextCompat.getColor(requireContext(), R.color.purple_88416f)
                        axisDependency = YAxis.AxisDependency.LEFT
                        setDrawValues(false)
                        isHighlightEnabled = false
                        setDrawCircles(false)
                    }

                    // The yellow line plots netIncomeRatio with the same left-axis settings as the
                    // purple line.
                    val dateSet2 = LineDataSet(netProfitEntries, "roe").apply {
                        color = ContextCompat.getColor(requireContext(), R.color.yellow_ffee2f)
                        axisDependency = YAxis.AxisDependency.LEFT
                        setDrawValues(false)
                        isHighlightEnabled = false
                        setDrawCircles(false)
                    }
                    val data = CombinedData()
                    data.setData(LineData(listOf(dateSet1, dateSet2)))

                    requireView().findViewById<CombinedChart>(R.id.combinedChart).apply {
                        this.data = data
                        // A new combined renderer is built after the new data is assigned, so its
                        // sub-renderers are created for the data that is now present.
                        renderer = CombinedChartRenderer(
                            this,
                            this.animator,
                            this.viewPortHandler
                        )

                        // so the X axis can't go beyond the first and last entry
                        xAxis.axisMinimum = -0.5f
                        // With n records xMax is n-1, so 8 records give an axis from -0.5 to 7.5,
                        // which leaves half a slot beside the first and last points.
                        xAxis.axisMaximum = this.data.xMax + 0.5f

                        // Receives the Q1 indices gathered above for this data set.
                        this.xAxisRenderer = FixedLabelXAxisRender(
                            this.viewPortHandler,
                            this.xAxis,
                            this.getTransformer(YAxis.AxisDependency.RIGHT),
                            season.toFloatArray()
                        )

                        xAxis.valueFormatter = object : ValueFormatter() {
                            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                                // The axis value is truncated to an index into the reversed list;
                                // a value of 4.0 shows the year of list[4]. An index out of range
                                // or a missing year gives an empty label.
                                val stockPrice = list.getOrNull(value.toInt())
                                return (stockPrice?.yearSeason?.year?.toString()) ?: ""
                            }
                        }
                        // The chart recalculates from the new data before invalidate schedules a
                        // redraw.
                        this.notifyDataSetChanged()
                        invalidate()
                    }
                }
            )

    }

    /**
     * 設定圖表
     */
    private fun initChart() {
        val axisRight = requireView().findViewById<CombinedChart>(R.id.combinedChart).axisRight
        axisRight.setDrawAxisLine(false) // 關閉 Y 軸 原始線
        axisRight.setDrawGridLines(false)
        axisRight.setDrawLabels(false)

        val axisLeft = requireView().findViewById<CombinedChart>(R.id.combinedChart).axisLeft
        axisLeft.setDrawAxisLine(false)
        // Forces exactly six evenly spaced labels from the axis minimum to its maximum.
        axisLeft.setLabelCount(6, true)
        axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.textColor = Color.WHITE
        axisLeft.textSize = 8f
        axisLeft.gridColor = Color.parseColor("#7f4e4e54")
        axisLeft.gridLineWidth = 1f
        axisLeft.enableGridDashedLine(4f, 4f, 4f)
        axisLeft.setDrawLabels(true)
        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // The lowest computed label is swapped for the unit text "(%)". Every other label
                // gets one decimal, e.g. 12.345 becomes "12.3", formatted in the default locale.
                return if (value == axisLeft.mEntries.firstOrNull()) {
                    "(%)"
                } else {
                    String.format("%.1f", value)
                }
            }
        }
        // x軸
        val xAxis = requireView().findViewById<CombinedChart>(R.id.combinedChart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(false)
        xAxis.enableGridDashedLine(4f, 4f, 4f)
        xAxis.textColor = Color.WHITE
        xAxis.textSize = 12f
        xAxis.axisLineColor = Color.parseColor("#1e1f2c")
        xAxis.axisLineWidth = 1f
        xAxis.setDrawLabels(true)

        // Dragging, tapping, double-tap zoom and scaling are all turned off, so the chart is
        // view-only.
        requireView().findViewById<CombinedChart>(R.id.combinedChart).apply {
            setDrawBarShadow(false)
            legend.isEnabled = false //# 隱藏底部標籤名稱
            // 取消點擊出現虛線
            isHighlightPerDragEnabled = false
            isHighlightPerTapEnabled = false
            isDoubleTapToZoomEnabled = false
            description.isEnabled = false
            isScaleEnabled = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the container when the view goes away, so nothing added to it outlives the view.
        disposables.clear()
    }
}
