/*
 * Sets up a CombinedChart once, at construction, as a scrollable candlestick chart that can carry
 * moving-average lines. initChart fixes the styling, marker, renderer, touch listener and axes.
 * Each setData call rebuilds the candle and MA data from KBarEntry items, using the list index as
 * the x position. It then sets the x bounds, the day labels, the scroll position and the zoom
 * limits, and tries to keep the user's zoom across reloads. getCandleEntry and getAllMAEntry read
 * entries back by that same index.
 */
package com.privovio.laochien.chart.kchart

import android.graphics.Color
import android.graphics.Matrix
import com.privovio.laochien.chart.custom.LabelXAxisRender
import com.privovio.laochien.chart.custom.NestedScrollChartTouchListener
import com.privovio.laochien.chart.extension.setDefaultStyle
import com.privovio.laochien.chart.model.KBarEntry
import com.privovio.laochien.chart.model.MAChartConfig
import com.privovio.laochien.chart.utils.IndicatorCalculator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.abs

/**
 * Each config in maConfigs adds one MA line, in list order, so an MA data set's index equals its
 * config's index.
 */
class KChartManager(
    private val kChart: CombinedChart,
    private val maConfigs: ArrayList<MAChartConfig>? = null
) {
    /**
     * Stays false until the first setData finishes; it gates the one-time 60-bar zoom and the
     * capture of the previous visible range.
     */
    private var initOnce = false
    /**
     * Visible x span from before the current reload, or -1 when there is none.
     */
    private var currentVisibleRange = -1f
    private val TAG = "CandleChartManager"

    init {
        initChart()
    }

    fun setData(
        frameSize: CandleChartFrameSize,
        list: List<KBarEntry>,
        isNeedMoveToMax: Boolean = true
    ) {
        // Read before the new data replaces the old, so the zoom can be restored afterwards.
        currentVisibleRange = if (initOnce) kChart.visibleXRange else -1f
        setChartData(list)
        // Half a slot of padding keeps the edge candles from being clipped; with 100 bars, x runs
        // 0..99 and the axis runs -0.5..99.5.
        kChart.xAxis.axisMinimum = -0.5f
        kChart.xAxis.axisMaximum = kChart.data.xMax + 0.5f
        when (frameSize) {
            CandleChartFrameSize.Day -> {
                val labels = ArrayList<Float>()
                val calendar = Calendar.getInstance()
                for ((index, values) in list.withIndex()) {
                    calendar.timeInMillis = values.timestamp
                    val day = calendar.get(Calendar.DATE)
                    // Labels go at the indices of bars dated the 1st or 16th, in the default time
                    // zone; if that date is missing from the list, no label is added.
                    if (day == 1 || day == 16) {
                        labels.add(index.toFloat())
                    }
                }
                kChart.setXAxisRenderer(
                    LabelXAxisRender(
                        kChart.viewPortHandler,
                        kChart.xAxis,
                        kChart.getTransformer(YAxis.AxisDependency.RIGHT),
                        labels.toFloatArray()
                    )
                )
            }
            // Week leaves the current x-axis renderer in place.
            CandleChartFrameSize.Week -> {
            }
        }
        if (isNeedMoveToMax) {
            kChart.moveViewToX(kChart.data.xMax)
        }
        kChart.notifyDataSetChanged()
        kChart.invalidate()
        // Forcing a 60-bar maximum on the first load zooms the chart in; the looser maximum set
        // below only relaxes the limit and does not zoom back out.
        if (!initOnce) {
            kChart.setVisibleXRangeMaximum(60f)
            initOnce = true
        }
        // The user can zoom between 30 bars and the full series.
        kChart.setVisibleXRangeMinimum(30f)
        kChart.setVisibleXRangeMaximum(kChart.data.xMax + 0.5f)
        if (currentVisibleRange > 0) {
            if (kChart.data.xMax > 30f) {
                // For example, with xMax 199 and a previous span of 50, scaleX is 3.98; it is
                // applied only if it differs from the current scale by more than 0.1.
                val scaleX = kChart.data.xMax / currentVisibleRange
                if (abs(kChart.scaleX - scaleX) > 0.1) {
                    setChartScaleX(scaleX)
                    kChart.invalidate()
                }
            }
        }
    }

    /**
     * Returns null when the chart holds no data.
     */
    fun getCandleEntry(index: Int): CandleEntry? {
        return kChart.data?.candleData?.getDataSetByIndex(0)?.getEntryForIndex(index)
    }

    /**
     * Returns one entry per MA config at the same index, in config order; the list is empty when
     * there is no line data or there are no configs.
     */
    fun getAllMAEntry(index: Int): ArrayList<Entry> {
        val list = ArrayList<Entry>()
        kChart.data?.lineData?.let { lineData ->
            maConfigs?.forEachIndexed { setIndex, _ ->
                list.add(lineData.getDataSetByIndex(setIndex).getEntryForIndex(index))
            }
        }
        return list
    }

    /**
     * Writes the X scale straight into the touch matrix. Any fling is stopped first so
     * deceleration cannot overwrite it, and refresh applies the limits and redraws.
     */
    private fun setChartScaleX(scaleX: Float) {
        (kChart.onTouchListener as? BarLineChartTouchListener)?.stopDeceleration()
        kChart.viewPortHandler?.matrixTouch?.let {
            val value = FloatArray(9)
            it.getValues(value)
            value[Matrix.MSCALE_X] = scaleX
            it.setValues(value)
            kChart.viewPortHandler.refresh(it, kChart, true)
        }
    }

    private fun setChartData(list: List<KBarEntry>) {
        val data = LineLastCombinedData()
        run {
            // Each entry gets its list index, which getCandleEntry later uses to look it up.
            val values = list.mapIndexed { index, kBarEntry ->
                kBarEntry.toCandleEntry(index)
            }
            val dataSet = CandleDataSet(values, "")
            dataSet.setDefaultStyle()
            val cd = CandleData()
            cd.addDataSet(dataSet)
            data.setData(cd)
        }
        maConfigs?.let { configs ->
            val ld = LineData()
            configs.forEach { config ->
                val dataSet = LineDataSet(
                    IndicatorCalculator.calculateMA(list, config.length),
                    ""
                )
                dataSet.setDefaultStyle()
                dataSet.color = config.color
                dataSet.isVisible = config.isVisible
                ld.addDataSet(dataSet)
            }
            data.setData(ld)
        }

        // Assigning new data replaces the previous data completely.
        kChart.data = data
    }

    private fun initChart() {
        kChart.setNoDataText("")
        kChart.setMinOffset(0f)
        kChart.description.isEnabled = false
        kChart.legend.isEnabled = false
        kChart.isDragEnabled = true
        kChart.isHighlightPerDragEnabled = false
        kChart.isHighlightPerTapEnabled = false
        kChart.isDoubleTapToZoomEnabled = false
        kChart.isScaleYEnabled = false
        // The Y range is recomputed from the bars in view as the user scrolls.
        kChart.setAutoScaleMinMaxEnabled(true)
        kChart.setExtraOffsets(
            0f,
            5f,
            5f,
            20f
        )
        kChart.setDrawMarkers(true)
        // A very large distance lets a highlight select the nearest entry, however far away the
        // touch is.
        kChart.setMaxHighlightDistance(100000f)
        kChart.marker = KChartMarker(kChart.viewPortHandler)
        kChart.renderer =
            KChartRenderer(kChart, kChart.animator, kChart.viewPortHandler)
        // Candles are drawn before lines, so the MA lines sit on top.
        kChart.drawOrder = arrayOf(
            CombinedChart.DrawOrder.BAR,
            CombinedChart.DrawOrder.BUBBLE,
            CombinedChart.DrawOrder.CANDLE,
            CombinedChart.DrawOrder.LINE,
            CombinedChart.DrawOrder.SCATTER
        )
        // setChartScaleX can stop a fling only if this listener is a BarLineChartTouchListener.
        kChart.onTouchListener = NestedScrollChartTouchListener(
            kChart, kChart.viewPortHandler.matrixTouch, 3f
        )
        initAxis()
    }

    private fun initAxis() {
        kChart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setDrawLabels(false)
            axisMinimum = -0.5f
        }

        // Every data set is bound to the right axis, so the left axis is hidden.
        kChart.axisLeft.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false)
            setDrawLabels(false)
        }

        kChart.axisRight.apply {
            setDrawAxisLine(false)
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            textColor = Color.parseColor("#7b7b7b")
            textSize = 10f
            minWidth = 37f
            maxWidth = 37f
            gridLineWidth = 1f
            gridColor = Color.parseColor("#424242")
            // Forces exactly six evenly spaced price labels, from the axis minimum to its maximum.
            setLabelCount(6, true)
        }
    }

}
