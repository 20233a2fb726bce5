/*
 * Draws a stock-rights chart as three lines over a list of StockRights records ordered by date:
 * the large-investor and small-investor ratios on a fixed 0–100 left axis, and the close price on
 * the right axis. setCharData copies and sorts the input, then toSetChartData builds the entries
 * with the list index as x and installs axis formatters that map each x back to its record's date.
 * Highlighting starts off. A long press turns on tap and drag highlighting, and a plain click
 * turns it off and clears the current highlight.
 */
package com.privovio.laochien.chart.combinedchart

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.privovio.laochien.R
import com.privovio.laochien.model.StockRights
import com.privovio.laochien.utils.formatSecondDecimalNumber
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sspToPx
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class StockRightsChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CombinedChart(context, attrs, defStyle) {

    init {
        // With minOffset at zero, the extra offsets below supply all of the padding around the
        // plot area.
        minOffset = 0F
        extraTopOffset = 10F
        extraBottomOffset = 15F
        extraLeftOffset = 10F
        extraRightOffset = 10F
        setDrawBarShadow(false)

        setDrawGridBackground(false)
        legend.isEnabled = false
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = false
        isDoubleTapToZoomEnabled = false
        description.isEnabled = false
        setScaleEnabled(false)
        with(xAxis) {
            // Forcing exactly six evenly spaced labels puts most x labels at fractional positions,
            // which the x formatter floors to a list index.
            setLabelCount(6, true)
            position = XAxis.XAxisPosition.BOTTOM
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp).toFloat()
        }

        with(axisRight) {
            setLabelCount(6, true)
            setDrawGridLines(false)
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp).toFloat()
        }

        with(axisLeft) {
            setLabelCount(6, true)
            axisLineColor = getResColor(R.color.gray_7b7b7b)
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = context.sspToPx(R.dimen._8ssp).toFloat()
            // The fixed 0–100 range keeps both ratio lines on the same percentage scale, whatever
            // the data holds.
            axisMinimum = 0F
            axisMaximum = 100F
        }

        // A click and a long press toggle the same flags through setAllHighLightEnable, so
        // highlighting is on only between a long press and the next click.
        this.setOnClickListener {
            setAllHighLightEnable(false)
            cancelAllHighLight()
        }

        this.setOnLongClickListener {
            setAllHighLightEnable(true)
            // Returning true consumes the long press, so Android does not also deliver a click
            // that would switch highlighting straight back off.
            true
        }
    }

    fun setCharData(mData: ArrayList<StockRights>) {
        // Sorting a copy leaves the caller's list in its order, and the x formatter keeps this
        // copy.
        val data = ArrayList<StockRights>()
        data.addAll(mData)
        if (data.size > 1) {
            // Ascending date order makes index order chronological, which the index-to-date x
            // labels depend on.
            data.sortBy { it.date.time }
        }
        toSetChartData(data)
    }

    private fun toSetChartData(stockRights: ArrayList<StockRights>) {
        val mEntries1 = ArrayList<Entry>()
        val mEntries2 = ArrayList<Entry>()
        val mEntries3 = ArrayList<Entry>()
        // The x value is the position in the sorted list, not a timestamp, so gaps between record
        // dates take no space on the axis.
        stockRights.forEachIndexed { index, t ->
            mEntries1.add(Entry(index.toFloat(), t.largeInvestorLotConsolidationRatio.toFloat()))
            mEntries2.add(Entry(index.toFloat(), t.smallInvestorsLotConsolidationRatio.toFloat()))
            mEntries3.add(Entry(index.toFloat(), t.close.toFloat()))
        }
        val data = CombinedData()
        // The green set holds the small-investor ratio (mEntries2), and the red set below holds
        // the large-investor ratio (mEntries1).
        val set1 = LineDataSet(mEntries2, "line")
        setLineDataSetView(set1, getResColor(R.color.green_13b634), YAxis.AxisDependency.LEFT)

        val set2 = LineDataSet(mEntries1, "line")
        setLineDataSetView(set2, getResColor(R.color.red_ff1600), YAxis.AxisDependency.LEFT)

        val set3 = LineDataSet(mEntries3, "line")
        // The close price goes on the right axis so its scale is independent of the 0–100
        // percentage scale.
        setLineDataSetView(set3, getResColor(R.color.gray_909090), YAxis.AxisDependency.RIGHT)
        val dataLine = LineData()
        dataLine.addDataSet(set1)
        dataLine.addDataSet(set2)
        dataLine.addDataSet(set3)

        data.setData(dataLine)
        this.data = data
        // This closure captures stockRights, so the labels always follow the list from the latest
        // setCharData call.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                return if (value < 0 || stockRights.size <= 0) {
                    ""
                } else {
                    val newValue = abs(value)
                    // The axis value is floored to an index. For example, with 10 records the six
                    // labels fall at 0, 1.8, 3.6, 5.4, 7.2 and 9, which become indices 0, 1, 3, 5,
                    // 7 and 9.
                    val mPosition = BigDecimal(newValue.toString()).setScale(
                        0,
                        RoundingMode.FLOOR
                    ).toInt()
                    val dateFormat = SimpleDateFormat("MM/dd", Locale.TAIWAN)
                    val item = stockRights.getOrNull(abs(mPosition))
                    // An index past the end of the list falls back to the current date rather than
                    // failing.
                    val time = item?.date ?: Date()
                    dateFormat.format(time)
                }
            }
        }

        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // The bottom label 0 is replaced by the unit "(%)". The others are truncated to
                // integers, so the 0–100 range reads (%), 20, 40, 60, 80, 100.
                return if (value == 0F) {
                    "(%)"
                } else {
                    value.toInt().toString()
                }
            }
        }

        axisRight.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // With a forced label count, the first right-axis label sits at axisMinimum, so
                // the lowest price label is replaced by the unit "(元)".
                return if (value == axisRight.axisMinimum) {
                    "(元)"
                } else {
                    value.formatSecondDecimalNumber().toString()
                }
            }
        }
        // Redraws the chart so the new data and formatters take effect.
        this.invalidate()
    }

    /**
     * Every line is drawn bare, with no value text, fill or circles, and highlighting is disabled
     * for each data set.
     */
    private fun setLineDataSetView(lineDataSet: LineDataSet, lineColor: Int, mAxisDependency: YAxis.AxisDependency) {
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawFilled(false)
        lineDataSet.setDrawCircles(false)
        lineDataSet.lineWidth = 2f
        lineDataSet.color = lineColor
        lineDataSet.setHighLightColor(Color.WHITE)
        lineDataSet.isHighlightEnabled = false
        lineDataSet.axisDependency = mAxisDependency
    }

    /**
     * 設定圖表所有highLight
     */
    fun setAllHighLightEnable(isEnAble: Boolean) {
        // NestedScrollChartTouchListener reads isHighlightPerDragEnabled to decide whether to move
        // the highlight during a drag.
        isHighlightPerTapEnabled = isEnAble
        isHighlightPerDragEnabled = isEnAble
    }

    /**
     * 取消圖表上所有highLight
     */
    fun cancelAllHighLight() {
        // Passing null removes any highlighted value from the chart.
        this.highlightValue(null)
    }
}
