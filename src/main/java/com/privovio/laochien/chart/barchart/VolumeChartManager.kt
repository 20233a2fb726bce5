/*
 * Sets up an injected BarChart as a draggable volume chart and keeps its zoom across data reloads.
 * The constructor styles the chart and its right axis once. Each setData call rebuilds the bars,
 * resets the x range and optionally scrolls to the last bar. It then reapplies the previously
 * visible range as an x scale. Only the first setData call applies the 60-bar limit; later calls
 * capture the visible range before replacing the data.
 */
package com.privovio.laochien.chart.barchart

import android.graphics.Color
import android.graphics.Matrix
import com.privovio.laochien.chart.custom.NestedScrollChartTouchListener
import com.privovio.laochien.chart.extension.setDefaultStyle
import com.privovio.laochien.chart.model.KBarEntry
import com.privovio.laochien.chart.model.VolumeChartConfig
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.utils.Utils
import com.privovio.laochien.utils.formatSecondDecimalNumber
import kotlin.math.abs

class VolumeChartManager(
    private val chart: BarChart,
    private val volumeChartConfig: VolumeChartConfig
) {
    /**
     * Becomes true after the first setData and decides whether the old visible range is captured
     * and whether the 60-bar limit is applied.
     */
    private var initOnce = false
    private val TAG = "VolumeChartManager"
    private var currentData = BarData()
    /**
     * Visible x range before the latest reload, or -1 when there was none, which skips the scale
     * restore.
     */
    private var currentVisibleRange = -1F

    init {
        initChart()
    }

    fun setData(timeValues: List<KBarEntry>, isNeedMoveToMax: Boolean = true) {
        // Read before the new data is set, so it reflects what the user was viewing.
        currentVisibleRange = if (!initOnce) -1F else chart.visibleXRange
        chart.data = convertToBarData(timeValues)
        // Half a unit beyond each end keeps the outer bars, centred on whole indices, fully
        // visible.
        chart.xAxis.axisMinimum = -0.5f
        chart.xAxis.axisMaximum = chart.data.xMax + 0.5f
        if (isNeedMoveToMax) {
            chart.moveViewToX(chart.data.xMax) // 移動到最後的 x index
        }
        chart.notifyDataSetChanged()
        chart.invalidate()
        if (initOnce.not()) {
            // Only the first load caps the visible range at 60 bars; the limits below are set on
            // every call.
            chart.setVisibleXRangeMaximum(60F)
            initOnce = true
        }
        chart.setVisibleXRangeMinimum(30F)
        chart.setVisibleXRangeMaximum(chart.data.xMax + 0.5f)
        // 依先前的可視範圍重設 scaleX
        if (currentVisibleRange > 0) {
            // With xMax of 30 or less no scale is restored, matching the 30-bar minimum range.
            if (chart.data.xMax > 30) {
                // Scale is the total bar span over the span that was visible: with xMax 300 and 60
                // previously visible, the scale is 5.
                val currentScaleX = (chart.data.xMax / currentVisibleRange)
                // Differences of 0.1 or less are left alone, so a nearly unchanged zoom isn't
                // rewritten and redrawn.
                if (abs(chart.scaleX - currentScaleX) > 0.1) {
                    setChartScaleX(currentScaleX)
                    chart.invalidate()
                }
            }
        }
    }

    private fun initChart() {
        chart.setNoDataText("loading...")
        chart.setMinOffset(0f)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.isDragEnabled = true
        chart.isHighlightPerDragEnabled = false
        chart.isHighlightPerTapEnabled = false
        chart.isDoubleTapToZoomEnabled = false // 禁止雙擊 X 軸縮放功能
        chart.isScaleYEnabled = false  // 禁止Y軸縮放功能
        chart.setDrawGridBackground(false)
        chart.setExtraOffsets(0f, 5f, 5f, 0f)
        chart.setDrawMarkers(false)
        chart.renderer = VolumeChartRenderer(chart, chart.animator, chart.viewPortHandler)
        chart.setRendererRightYAxis(
            VolumeYAxisRenderer(
                Utils.convertDpToPixel(-10f),
                chart.viewPortHandler,
                chart.axisRight,
                chart.getTransformer(YAxis.AxisDependency.RIGHT)
            )
        )
        chart.setAutoScaleMinMaxEnabled(true)
        // The cast is needed because the touch listener takes the chart's fully generic base type.
        @Suppress("UNCHECKED_CAST")
        chart.setOnTouchListener(
            NestedScrollChartTouchListener(
                chart as BarLineChartBase<BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>>,
                chart.viewPortHandler.matrixTouch,
                3f
            )
        )
        initAxis()
    }

    private fun initAxis() {
        chart.xAxis.isEnabled = false

        chart.axisLeft.isEnabled = false
        chart.axisRight.apply {
            setDrawAxisLine(false)
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            textColor = Color.parseColor("#7b7b7b")
            textSize = 10f
            // Equal minimum and maximum widths fix the axis width at 37 whatever the label
            // lengths.
            minWidth = 37f
            maxWidth = 37f
            gridLineWidth = 1f
            gridColor = Color.parseColor("#424242")
            axisMinimum = 0f
            valueFormatter = object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    // Labels show volume in millions: 2,500,000 becomes 2.5, is passed through
                    // formatSecondDecimalNumber and gets the M suffix.
                    return "${(value/1000000).formatSecondDecimalNumber()}M"
                }
            }
            // Forces exactly six evenly spaced labels, starting from the 0 minimum.
            setLabelCount(6, true)
        }

    }

    private fun convertToBarData(list: List<KBarEntry>): BarData {
        val entries: ArrayList<BarEntry> = ArrayList()
        // Each entry's list index becomes its x value, so the bars sit one unit apart in list
        // order.
        list.forEachIndexed { index, kBarEntry ->
            entries.add(kBarEntry.toVolumeEntry(index))
        }
        val barDataSet = BarDataSet(entries, "").apply {
            setDefaultStyle()
            color = volumeChartConfig.barColor
        }
        // The built data is also kept in currentData.
        currentData = BarData(barDataSet)
        return currentData
    }

    /**
     * 設定 chart 的 scaleX
     */
    private fun setChartScaleX(scaleX: Float) {
        (chart.onTouchListener as? BarLineChartTouchListener)?.stopDeceleration()
        // The fling is stopped just above so it can't keep changing the matrix. Only the x scale
        // value is overwritten, leaving translation and y scale as they were, and refresh applies
        // the matrix and redraws.
        chart.viewPortHandler?.matrixTouch?.let { matrix ->
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)
            matrixValues[Matrix.MSCALE_X] = scaleX
            matrix.setValues(matrixValues)
            chart.viewPortHandler.refresh(matrix, chart, true)
        }
    }
}
