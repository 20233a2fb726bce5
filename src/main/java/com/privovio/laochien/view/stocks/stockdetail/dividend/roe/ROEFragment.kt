/*
 * Shows a stock's ROE history both as a list and as a line chart. Once the activity is created, it
 * gets its own ROEViewModel and the parent fragment's DividendViewModel, sets up the list, styles
 * the chart, and then observes data. Each stock id from the parent goes to setTargetId, and each
 * roeData emission refills the adapter and rebuilds the chart data. setView and initChart run
 * before bindData, so the recycler and the axes are ready when the first emission arrives.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.roe

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.privovio.laochien.R
import com.privovio.laochien.chart.FixedLabelXAxisRender
import com.privovio.laochien.model.Season
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendViewModel
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import kotlinx.android.synthetic.main.fragment_roe.view.*

class ROEFragment : BaseFragment() {

    private lateinit var dividendViewModel: DividendViewModel

    private lateinit var viewModel: ROEViewModel

    private val adapter = ROEAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_roe, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ROEViewModel::class.java)
        // Scoped to the parent fragment so both share the stock id; requireParentFragment throws
        // if this fragment is not nested in another.
        dividendViewModel = ViewModelProvider(requireParentFragment()).get(DividendViewModel::class.java)
        setView()
        initChart()
        bindData()
    }

    private fun bindData() {
        dividendViewModel.stockId.observe(viewLifecycleOwner) {
            viewModel.setTargetId(it)
        }

        viewModel.roeData.observe(viewLifecycleOwner) {
            adapter.data = it
            adapter.notifyDataSetChanged()

            // The chart plots the list in reverse order, so x = 0 is the list's last item; with
            // four models, x runs from 0 to 3.
            val reversedData = it.reversed()

            val entries = arrayListOf<Entry>()
            val xAxisValues = arrayListOf<Float>()
            reversedData.forEachIndexed { index, roeModel ->
                val xAxis = index.toFloat()
                entries.add(Entry(xAxis, roeModel.roe.toFloat(), roeModel))

                // Positions of first-quarter entries are collected for the x-axis renderer below,
                // and entries without a yearSeason are never collected.
                if (roeModel.dtNo13082613.yearSeason?.season == Season.Q1) {
                    xAxisValues.add(xAxis)
                }
            }

            val roeDataSet = LineDataSet(entries, "roe")
            roeDataSet.color = ContextCompat.getColor(requireContext(), R.color.yellow_ffee2f)
            roeDataSet.axisDependency = YAxis.AxisDependency.LEFT
            roeDataSet.setDrawValues(false)
            roeDataSet.isHighlightEnabled = false
            roeDataSet.setDrawCircles(false)

            val lineData = LineData(roeDataSet)

            val combinedData = CombinedData()
            combinedData.setData(lineData)

            requireView().combinedChart.data = combinedData

            val animator = requireView().combinedChart.animator
            val viewPortHandler = requireView().combinedChart.viewPortHandler
            requireView().combinedChart.renderer = CombinedChartRenderer(
                requireView().combinedChart,
                animator,
                viewPortHandler
            )

            // Half a unit of padding on each side keeps the end points off the edges; with x from
            // 0 to 3, the axis spans -0.5 to 3.5.
            requireView().combinedChart.xAxis.axisMinimum = -0.5f
            requireView().combinedChart.xAxis.axisMaximum = requireView().combinedChart.data.xMax + 0.5f
            // A new renderer is built on each emission with that emission's first-quarter
            // positions.
            requireView().combinedChart.setXAxisRenderer(FixedLabelXAxisRender(
                requireView().combinedChart.viewPortHandler,
                requireView().combinedChart.xAxis,
                requireView().combinedChart.getTransformer(YAxis.AxisDependency.RIGHT),
                xAxisValues.toFloatArray()
            ))

            val valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    // Labels show only the year: the axis value is truncated to an index into
                    // reversedData, so 2.9 maps to index 2, and an out-of-range index or a missing
                    // period gives an empty label.
                    return reversedData.getOrNull(value.toInt())?.dtNo13082613?.yearSeason?.year?.toString() ?: ""
                }
            }
            requireView().combinedChart.xAxis.valueFormatter = valueFormatter

            // The chart is told its data changed and is redrawn only after all axis and renderer
            // changes.
            requireView().combinedChart.notifyDataSetChanged()
            requireView().combinedChart.invalidate()
        }
    }

    private fun initChart() {
        // The right axis draws no line, grid or labels.
        requireView().combinedChart.axisRight.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false) // 橫向 grid 在 leftAxis 用
            setDrawLabels(false)
        }

        requireView().combinedChart.axisLeft.apply {
            // 左邊軸標籤數量
            setLabelCount(6, true)
            // 左邊軸外框
            setDrawAxisLine(false)

            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

            // 左邊軸標籤字體顏色
            setTextColor(Color.WHITE)
            // 左邊軸標籤字體尺寸
            setTextSize(8f)

            // 橫向 grid
            setGridColor(Color.parseColor("#7f4e4e54"))
            gridLineWidth = 1f
            enableGridDashedLine(4f, 4f, 4f)

            // 0線
            setDrawZeroLine(true)
            // 左邊軸標籤顯示
            setDrawLabels(true)
            // 0線顏色
            zeroLineColor = Color.WHITE
            zeroLineWidth = 1f

            // The first label in mEntries is replaced by the unit text, and the others use one
            // decimal, e.g. 12.345 becomes 12.3.
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val entries = mEntries
                    if (value == entries.firstOrNull()) {
                        return "(元)"
                    }
                    return String.format("%.1f", value)
                }
            }
        }

        // 下方時間軸
        requireView().combinedChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawAxisLine(false) // 外框
            enableGridDashedLine(4f, 4f, 4f) // 直向grid在X軸
            // 時間軸labe顏色
            textColor = Color.WHITE
            // 時間軸lal尺寸
            textSize = 12f
            // 時間軸外框顏色
            axisLineColor = Color.parseColor("#1e1f2c")
            axisLineWidth = 1f
            setDrawLabels(true) // 時間
        }

        requireView().combinedChart.apply {
            setDrawBarShadow(false)
            // 關閉說明
            legend.isEnabled = false
            // Taps and drags never highlight, matching the data set's disabled highlighting.
            isHighlightPerDragEnabled = false
            isHighlightPerTapEnabled = false
            isDoubleTapToZoomEnabled = false

            // chart註解文字
            description.isEnabled = false
            // 縮放
            setScaleEnabled(false)
        }
    }

    // Attaches a vertical list with the shared adapter before any data arrives.
    private fun setView() {
        requireView().recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().recyclerView.adapter =  adapter
    }

    companion object {

        /**
         * Takes no arguments; the stock id comes from the parent's DividendViewModel.
         */
        fun newInstance() = ROEFragment()
    }
}
