/*
 * Configures a CombinedChart once in init: offsets, axes, the custom renderer and highlight
 * gestures. setCharData rebuilds everything else on each call, installing the x-axis date
 * formatter and the marker over the same sorted list. setTradeType only clears the highlight; new
 * data and description arrive only through setCharData.
 */
package com.privovio.laochien.chart.barchart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.privovio.laochien.R
import com.privovio.laochien.chart.CustomCombinedChartRenderer
import com.privovio.laochien.model.LargeTraderTrade
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 內部大戶買賣超: weekly large-trader net trade ratio as bars (red above zero, green below), its
 * running total as a yellow line on the same left axis and the close price on the right axis.
 * Highlighting is off until a long press, and a click clears it.
 */
class LargeTraderTradeChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CombinedChart(context, attrs, defStyle) {

    init {
        // minOffset 0 drops the default padding. The extra offsets add 10 above and 15 below.
        minOffset = 0F
        extraTopOffset = 10F
        extraBottomOffset = 15F
        setDrawGridBackground(false)
        legend.isEnabled = false
        description.textColor = getResColor(R.color.gray_a1a1a1)
        // Scaling and double-tap zoom are off, so the chart stays at the x range set in
        // setCharData.
        setScaleEnabled(false)
        isDoubleTapToZoomEnabled = false
        // Bars are drawn first, so the lines appear on top of them.
        drawOrder = arrayOf(DrawOrder.BAR, DrawOrder.LINE)
        // Replaces the default combined renderer before any data is set.
        renderer = CustomCombinedChartRenderer(this, animator, viewPortHandler)
        // Highlights start off; the long-press listener below turns them on.
        setAllHighLightEnable(false)
        with(xAxis) {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp)
        }
        with(axisLeft) {
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp)
            // Only the left axis keeps horizontal grid lines; the x axis and right axis turn
            // theirs off.
            gridColor = getResColor(R.color.gray_424242)
        }
        with(axisRight) {
            setDrawGridLines(false)
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp)
        }
        // A click turns highlighting off and removes the current highlight.
        setOnClickListener {
            setAllHighLightEnable(false)
            highlightValue(null)
        }
        setOnLongClickListener {
            setAllHighLightEnable(true)
            // Returning true consumes the long press, so it is not also handled as a click.
            true
        }
    }

    /**
     * The shown data belongs to the previous type until setCharData brings the new list, so the
     * highlight is cleared now.
     */
    fun setTradeType(type: Enums.LargeTraderTradeType) {
        highlightValue(null)
    }

    fun setAllHighLightEnable(isEnable: Boolean) {
        // Tap and drag highlighting always follow one shared flag.
        isHighlightPerTapEnabled = isEnable
        isHighlightPerDragEnabled = isEnable
    }

    /**
     * Plots a copy in ascending date order, so x is the week's position from the oldest week.
     * tradeType ("400張"/"1000張") is shown as the chart description.
     */
    fun setCharData(list: List<LargeTraderTrade>, tradeType: String) {
        // This is a sorted copy, so the caller's list is untouched. The same copy feeds the
        // formatter and the marker, so each x index maps back to its trade.
        val data = ArrayList(list.sortedBy { it.date })
        val bars = ArrayList<BarEntry>()
        val cumulate = ArrayList<Entry>()
        val close = ArrayList<Entry>()
        data.forEachIndexed { index, trade ->
            bars.add(BarEntry(index.toFloat(), trade.largeTraderTradeRatio ?: 0f))
            cumulate.add(Entry(index.toFloat(), trade.cumulateUpDown))
            close.add(Entry(index.toFloat(), trade.close))
        }
        val barDataSet = BarDataSet(bars, "").apply {
            axisDependency = YAxis.AxisDependency.LEFT
            highLightColor = Color.WHITE
            setDrawValues(false)
        }
        val combinedData = CombinedData()
        combinedData.setData(BarData(barDataSet))
        // Both lines share one LineData; only their axis dependency and colour differ.
        combinedData.setData(LineData(listOf(
            lineDataSet(cumulate, getResColor(R.color.yellow_ffee2f), YAxis.AxisDependency.LEFT),
            lineDataSet(close, getResColor(R.color.gray_909090), YAxis.AxisDependency.RIGHT)
        )))
        // Half-unit padding keeps the first and last bars fully inside the axis. For example, 10
        // weeks give an x range from -0.5 to 9.5.
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = data.size - 0.5f
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String =
                data.getOrNull(value.toInt())?.let { SimpleDateFormat("MM/dd", Locale.TAIWAN).format(it.date) } ?: ""
        }
        description.text = tradeType
        // A new marker is built on every call and handed the same sorted list.
        marker = LargeTraderTradeChartMarker(context, null, this, data)
        // Data is assigned only after the axis bounds and formatter are set, then invalidate
        // requests a redraw.
        this.data = combinedData
        invalidate()
    }

    /**
     * Shared settings for both lines: no circles or values, and a white vertical highlight line
     * only.
     */
    private fun lineDataSet(entries: List<Entry>, lineColor: Int, dependency: YAxis.AxisDependency) =
        LineDataSet(entries, "").apply {
            axisDependency = dependency
            color = lineColor
            lineWidth = 1.5f
            setDrawCircles(false)
            setDrawValues(false)
            highLightColor = Color.WHITE
            setDrawHorizontalHighlightIndicator(false)
        }
}
