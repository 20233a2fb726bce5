/*
 * Shows one day's per-minute volume as a bar chart with fixed time labels. setData builds a single
 * bar set from the first element of the entity's minute conversion. setAxis then fixes the x range
 * and visibility limits, and installs a time marker and a renderer that labels 271 slots.
 * axisLeftWidth must be set before setData to take effect. Highlighting, legend, description and
 * the right axis are turned off once in init.
 */
package com.privovio.laochien.chart.barchart

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.util.AttributeSet
import com.privovio.laochien.R
import com.privovio.laochien.chart.AxisMarkerView
import com.privovio.laochien.chart.ChartSetting
import com.privovio.laochien.chart.CustomBarChartRenderer
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet

//類分時量 K bar chart.
class TrendBarChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BarChart(context, attrs, defStyle) {

    /**
     * Minimum width applied to the left axis in setAxis; a value of 0 or less leaves the library's
     * width.
     */
    var axisLeftWidth: Float = 0f

    init {
        setNoDataText("loading...")
        renderer = CustomBarChartRenderer(this, animator, viewPortHandler)
        setMinOffset(0f)
        setExtraOffsets(10f, 10f, context.sspToPx(R.dimen._13ssp), 15f)
        setDrawBarShadow(false)
        isHighlightFullBarEnabled = false
        setDrawGridBackground(false)
        legend.isEnabled = false
        isScaleYEnabled = false
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = false
        isDoubleTapToZoomEnabled = false
        description.isEnabled = false
        axisRight.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false)
            setDrawLabels(false)
            isEnabled = false
        }
        axisLeft.apply {
            // Forces exactly four evenly spaced labels, starting from the 0 minimum.
            setLabelCount(4, true)
            textColor = getResColor(R.color.yellow_ffd22c)
            setDrawAxisLine(false)
            axisMinimum = 0f
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        }
    }

    fun setData(lineDatas: ChartTrendEntity) {
        data = getMyBarData(lineDatas)
        setAxis(lineDatas)
        invalidate()
    }

    private fun getMyBarData(data: ChartTrendEntity): BarData {
        val chartDataSet = data.convertCharDataToMinutesVolumeEntry.first
        val bars = BarDataSet(chartDataSet, "")
        bars.init()
        return BarData(bars)
    }

    private fun BarDataSet.init() {
        this.setDrawValues(false)
        this.color = ChartSetting.barColor
        this.highLightColor = Color.WHITE
        this.isHighlightEnabled = false
    }

    private fun setAxis(lineDatas: ChartTrendEntity) {
        xAxis.apply {
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            textColor = ChartSetting.xAxisLableColor
        }
        // Half a unit on each side keeps the first and last bars, which are centred on whole x
        // values, fully inside the axis.
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = data.xMax + 0.5f
        // 271 matches slots 0..270 below, so the user can't zoom in to fewer than the full set of
        // minute slots.
        setVisibleXRangeMinimum(271f)
        setVisibleXRangeMaximum(data.xMax + 0.5f)
        // Marker text is the time stored for that x in the entity's second map, formatted as
        // HH:mm, or an empty string when the map has no entry.
        val markerView = AxisMarkerView(viewPortHandler) { xValue ->
            val valueFormatter = lineDatas.convertCharDataToMinutesVolumeEntry.second[xValue]
            valueFormatter?.let { device ->
                DateFormat.format("HH:mm", device).toString()
            } ?: ""
        }
        marker = markerView
        if (axisLeftWidth > 0) {
            axisLeft.minWidth = axisLeftWidth
        }
        val xAxisList = mutableListOf<Float>()
        // Slots 0 through 270 inclusive give 271 positions, one per minute label.
        for (i in 0..270) {
            xAxisList.add(i.toFloat())
        }
        // A new renderer replaces the previous one on every setData call.
        this.setXAxisRenderer(
            TrendBarCharRenderer(
                this.viewPortHandler,
                this.xAxis,
                this.getTransformer(YAxis.AxisDependency.RIGHT),
                xAxisList.toFloatArray()
            )
        )
    }

}
