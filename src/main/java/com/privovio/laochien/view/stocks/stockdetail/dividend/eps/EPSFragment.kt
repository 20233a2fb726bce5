/*
 * Shows a stock's EPS history as a table and a bar chart. Once the activity is created, it takes
 * its own EPSViewModel and the DividendViewModel scoped to the parent fragment. It then attaches
 * the list and applies fixed chart styling before it starts observing. Each stock id from the
 * parent is forwarded to EPSViewModel. Each list emitted by dtNo13082793 refills the adapter and
 * rebuilds the chart's data, bar colours, axis bounds and Q1 year labels.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.eps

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
import com.privovio.laochien.chart.EPSByValueYAxisRenderer
import com.privovio.laochien.chart.FixedLabelXAxisRender
import com.privovio.laochien.model.Season
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendViewModel
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.CombinedChartRenderer

class EPSFragment : BaseFragment() {

    private lateinit var viewModel: EPSViewModel
    /**
     * Scoped to the parent fragment so both see the same stock id; requireParentFragment throws if
     * this fragment is not nested in another.
     */
    private lateinit var dividendViewModel: DividendViewModel
    /**
     * Lives as long as the fragment, so it outlives each view and is reattached to every new
     * RecyclerView in setView.
     */
    private val adapter: EPSAdapter = EPSAdapter()

    companion object {
        fun newInstance() = EPSFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_eps, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(EPSViewModel::class.java)
        dividendViewModel =
            ViewModelProvider(requireParentFragment()).get(DividendViewModel::class.java)

        // All three steps call requireView, which works here because onCreateView has already
        // returned the inflated layout.
        setView()
        initChart()
        bindData()
    }

    private fun bindData() {
        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed
        // and a new view registers afresh.
        dividendViewModel.stockId.observe(viewLifecycleOwner, Observer {
            viewModel.setTargetId(it)
        })

        viewModel.dtNo13082793.observe(viewLifecycleOwner, { data ->
            adapter.data = data
            adapter.notifyDataSetChanged()


            // Reversed copy for the chart: the last emitted record becomes x = 0, and each bar's x
            // equals its index here, which the label formatter relies on.
            val sortData = data.reversed()

            val barEntryList = arrayListOf<BarEntry>()
            val colorList = arrayListOf<Int>()
            val labelList = arrayListOf<Float>()

            // Colours are added in the same order as entries, so colour i paints bar i; zero EPS
            // is grey here, whereas the table shows zero in white.
            sortData.forEachIndexed { index, model ->
                barEntryList.add(BarEntry(index.toFloat(), model.basicEPS.toFloat()))

                when {
                    model.basicEPS > 0 -> {
                        colorList.add(ContextCompat.getColor(requireContext(), R.color.red_ff1600))
                    }
                    model.basicEPS < 0 -> {
                        colorList.add(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.green_13b634
                            )
                        )
                    }
                    else -> {
                        colorList.add(ContextCompat.getColor(requireContext(), R.color.grey_5b))
                    }
                }

                // Only Q1 positions get an x-axis label; if sortData runs 2019 Q3, 2019 Q4, 2020
                // Q1, 2020 Q2, labelList is [2.0].
                if (model.yearSeason?.season == Season.Q1) {
                    labelList.add(index.toFloat())
                }
            }

            val barDataSet = BarDataSet(barEntryList, "EPS")
            barDataSet.colors = colorList
            barDataSet.axisDependency = YAxis.AxisDependency.LEFT
            barDataSet.setDrawValues(false)
            barDataSet.isHighlightEnabled = false

            val combinedData = CombinedData()
            combinedData.setData(BarData(barDataSet))

            val combinedChart = requireView().findViewById<CombinedChart>(R.id.combinedChart)
            combinedChart.data = combinedData


            combinedChart.renderer = CombinedChartRenderer(
                combinedChart,
                combinedChart.animator, combinedChart.viewPortHandler
            )

            // Half a unit of padding keeps the bars centred on 0 and on xMax from being cut at the
            // edges; with 8 records the axis spans -0.5 to 7.5.
            combinedChart.xAxis.axisMinimum = -0.5f
            combinedChart.xAxis.axisMaximum = combinedChart.data.xMax + 0.5f

            // Lowest EPS, or 0 for an empty list. The left axis starts at 0 when nothing is
            // negative, and otherwise at the lowest bar; values 1.2, -0.8 and 2.5 give a minimum
            // of -0.8.
            val minValue = barEntryList.minBy { it.y }?.y ?: 0f

            val leftYAxis = combinedChart.axisLeft
            if (minValue >= 0) {
                leftYAxis.axisMinimum = 0f
            } else {
                leftYAxis.axisMinimum = minValue
            }

            // Rebuilt on every emission because the label positions it receives come from the new
            // data.
            combinedChart.setXAxisRenderer(
                FixedLabelXAxisRender(
                    combinedChart.viewPortHandler,
                    combinedChart.xAxis,
                    combinedChart.getTransformer(YAxis.AxisDependency.RIGHT),
                    labelList.toFloatArray()
                )
            )

            val xAxis = combinedChart.xAxis
            // Maps a label position back to its record by truncating x to an index; x 2.0 gives
            // the year of sortData[2], while out-of-range positions or records without a period
            // get an empty label.
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(index: Float, axis: AxisBase?): String {
                    return sortData.getOrNull(index.toInt())?.yearSeason?.year?.toString() ?: ""
                }
            }
            // notifyDataSetChanged recomputes the chart's value bounds from the new data before
            // invalidate redraws it.
            combinedChart.notifyDataSetChanged()
            combinedChart.invalidate()
        })
    }

    private fun setView() {
        // Layout manager and adapter are set on every view creation because the RecyclerView is
        // new while the adapter is kept.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@EPSFragment.adapter
        }
    }

    private fun initChart() {
        requireView().findViewById<CombinedChart>(R.id.combinedChart).apply {
            // The right axis is fully hidden, so only the left axis shows values and grid lines.
            axisRight.apply {
                setDrawAxisLine(false)
                setDrawGridLines(false)
                setDrawLabels(false)
            }

            axisLeft.apply {
                setDrawAxisLine(false)
                setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
                textColor = Color.WHITE
                textSize = 8f
                gridColor = Color.parseColor("#7f4e4e54")
                gridLineWidth = 1f
                enableGridDashedLine(4f, 4f, 4f)
                setDrawZeroLine(true)
                setDrawLabels(true)
                zeroLineColor = Color.WHITE
                zeroLineWidth = 1f

                // The first computed tick entry is replaced by the text (%), and every other tick
                // shows one decimal, so 2.46 reads 2.5.
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return when (value) {
                            mEntries.firstOrNull() -> "(%)"
                            else -> String.format("%.1f", value)
                        }
                    }
                }
            }

            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                enableGridDashedLine(4f, 4f, 4f)
                setDrawAxisLine(false)
                textColor = Color.WHITE
                textSize = 12f
                axisLineColor = Color.parseColor("#1e1f2c")
                axisLineWidth = 1f
                setDrawLabels(true)
            }

            // The chart is static: no bar shadow, legend, description, highlighting, double-tap
            // zoom or scaling.
            setDrawBarShadow(false)
            legend.isEnabled = false
            isHighlightPerDragEnabled = false
            isHighlightPerTapEnabled = false
            isDoubleTapToZoomEnabled = false
            description.isEnabled = false
            setScaleEnabled(false)

            // Set once here, unlike the x-axis renderer, which is replaced on each emission.
            rendererLeftYAxis = EPSByValueYAxisRenderer(
                viewPortHandler,
                axisLeft,
                getTransformer(YAxis.AxisDependency.LEFT)
            )

        }
    }
}
