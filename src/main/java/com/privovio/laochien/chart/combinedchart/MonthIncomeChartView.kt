/*
 * Draws monthly income as bars on the left axis and its year-over-year change as a line on the
 * right axis, with one x slot per month. The init block fixes the styling and sets up touch
 * handling: a tap turns off tap and drag highlighting and clears any highlight, and a long press
 * turns it back on. setChartData copies the records and sorts them by date, then toSetChartData
 * builds both data sets and sizes the right axis with getAbsHeight. The x-axis labels and the
 * marker both look records up by list index, so each entry's x value must stay its index in that
 * sorted list.
 */
package com.privovio.laochien.chart.combinedchart

import android.content.Context
import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.util.AttributeSet
import com.privovio.laochien.R
import com.privovio.laochien.chart.MonthIncomeAxisMarkerView
import com.privovio.laochien.chart.MonthIncomeYAxisRenderer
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
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

class MonthIncomeChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CombinedChart(context, attrs, defStyle) {
    init {

        minOffset = 0f
        setExtraOffsets(10f, 20f, sspToPx(context, R.dimen._13ssp), 15f)

        //設定基本顯示
        setDrawBarShadow(false)
        setDrawGridBackground(false)

        //設定legend
        legend.isEnabled = false

        //設定highlight
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = false


        //可以點兩下放大
        isDoubleTapToZoomEnabled = false

        //background description
        description.isEnabled = false

        //可以縮放
        setScaleEnabled(false)
        //X軸
        xAxis.apply {
            // Forcing 5 labels places them at evenly spaced positions that need not fall on whole
            // indexes, so the x formatter floors each one to a record index.
            setLabelCount(5, true)
            position = XAxis.XAxisPosition.BOTTOM
            textColor = getResColor(R.color.gray_7b7b7b)
            textSize = sspToPx(context,R.dimen._8ssp)
            enableGridDashedLine(4f,4f,4f)
        }
        //Y1軸
        axisRight.apply {
            // Because toSetChartData makes the right axis symmetric, the middle of these 11 forced
            // labels lands on zero.
            setLabelCount(11, true)
            setDrawGridLines(false)
            textColor = getResColor(R.color.yellow_ffee2f)
            textSize = sspToPx(context,R.dimen._8ssp)
        }

        //Y2軸
        axisLeft.apply {
            setLabelCount(6, true)
            axisLineColor = getResColor(R.color.gray_424242)
            textColor = getResColor(R.color.purple_88416f)
            textSize = sspToPx(context,R.dimen._8ssp)

        }

        //設定右邊Y軸的renderer
        val axisRightTransformer = getTransformer(YAxis.AxisDependency.RIGHT)
        // This renderer only draws the right axis until toSetChartData installs another one.
        val rightRender =
            MonthIncomeByValueYAxisRenderer(viewPortHandler,axisRight,axisRightTransformer)

        rendererRightYAxis = rightRender

        setOnClickListener {
            setAllHighLightEnable(false)
            cancelAllHighLight()
        }

        // Returning true consumes the long press, so the tap listener does not also fire and
        // switch highlighting off again.
        setOnLongClickListener {
            setAllHighLightEnable(true)
            true
        }
    }

    /**
     * Sorting a copy leaves the caller's list in its order and makes index 0 the oldest month.
     */
    fun setChartData(mData : ArrayList<DtNoObject.Data6386271>){
        val dataList = arrayListOf<DtNoObject.Data6386271>()
        dataList.addAll(mData)
        if(dataList.size > 1){
            dataList.sortBy { it.date.time }
        }
        toSetChartData(dataList)
    }

    private fun toSetChartData(mData :ArrayList<DtNoObject.Data6386271>){

        val yVal1 = arrayListOf<Entry>()
        val yVal2 = arrayListOf<BarEntry>()
        val maximumHeight = getAbsHeight(mData)

        //set data
        mData.forEachIndexed { index, data ->
            yVal1.add(Entry(index.toFloat(), data.monthIncomeYoY.toFloat()))
            yVal2.add(BarEntry(index.toFloat(), data.monthIncome.toFloat()))
        }

        val combinedData = CombinedData()

        //======set  line======//
        val lineDataSet = LineDataSet(yVal1,"line")
        val line = LineData()
        with(lineDataSet){
            lineWidth = 1f
            setDrawValues(false)
            setDrawFilled(false)
            setDrawCircles(true)
            setCircleColor(getResColor(R.color.yellow_ffee2f))
            circleHoleColor = getResColor(R.color.yellow_ffee2f)
            circleRadius = 1.5f
            color = getResColor(R.color.yellow_ffee2f)

            highLightColor = Color.WHITE
            isHighlightEnabled = true
            setDrawHorizontalHighlightIndicator(false)
            highlightLineWidth = 1f

            axisDependency = YAxis.AxisDependency.RIGHT
        }
        line.addDataSet(lineDataSet)

        combinedData.setData(line)
        //======set  bar======//
        val barDataSet = BarDataSet(yVal2,"bar")
        val bar = BarData()
        barDataSet.color = getResColor(R.color.purple_88416f)
        barDataSet.isHighlightEnabled = false
        barDataSet.axisDependency = YAxis.AxisDependency.LEFT
        bar.addDataSet(barDataSet)

        combinedData.setData(bar)

        data = combinedData

        // A half-slot margin on each side keeps the first and last bars inside the axis; for 3
        // months the range is -0.5 to 2.5.
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = data.xMax + 0.5f
        moveViewToX(data.xMax + 0.5f)

        // The symmetric range from getAbsHeight puts zero growth at the vertical centre.
        axisRight.axisMaximum = maximumHeight
        axisRight.axisMinimum = -maximumHeight
        axisLeft.axisMinimum = 0f

        //X軸的顯示
        xAxis.valueFormatter = object : ValueFormatter(){
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                val xIndex = value
                return if(abs(xIndex) < 0 || mData.size <= 0){
                    ""
                }else{
                    // Labels come from the absolute value floored to an index; with 3 months the
                    // forced labels at -0.5, 0.25, 1.0, 1.75 and 2.5 map to indexes 0, 0, 1, 1 and
                    // 2, shown as yyyyMM.
                    SimpleDateFormat("yyyyMM", Locale.TAIWAN).format(mData[BigDecimal(abs(xIndex).toString()).setScale(0, RoundingMode.FLOOR).toInt()].date)
                }
            }
        }
        //Y軸
        val axisLeftTransformer = getTransformer(YAxis.AxisDependency.LEFT)
        // The left axis gets the "(億)" suffix and a true flag; the right axis gets "(%)" and
        // false.
        val leftRender =
            MonthIncomeYAxisRenderer(viewPortHandler,axisLeft,axisLeftTransformer,"(億)",true)
        rendererLeftYAxis = leftRender

        //Y1軸
        val axisRightTransformer = getTransformer(YAxis.AxisDependency.RIGHT)
        val rightRender =
            MonthIncomeYAxisRenderer(viewPortHandler,axisRight,axisRightTransformer,"(%)",false)

        rendererRightYAxis = rightRender


        // Returns the sorted record for the marker's index, or null when no index is given.
        marker = MonthIncomeAxisMarkerView(viewPortHandler){
            it?.let { xIndex ->
                mData[xIndex]
            }
        }

    }

    /**
     * Uses only the YoY values: it takes the larger of the largest and the smallest value's
     * magnitudes, adds padding stepped by size, and rounds up to a multiple of 11. For example,
     * YoY values from -52.8 to 37.2 give 52.8 + 10 = 62.8, then 62.8 / 11 ≈ 5.71 rounds up to 6,
     * so the axis limit is 66.
     */
    private fun getAbsHeight(mData :ArrayList<DtNoObject.Data6386271>) : Float{
        val maxMonthIncomeYoy = mData.maxByOrNull { it.monthIncomeYoY }?.monthIncomeYoY ?: 0.0
        val maxYAbs = abs(maxMonthIncomeYoy)
        // This variable holds the smallest YoY value, whose magnitude can exceed that of the
        // largest.
        val maxMonthIncome = mData.minByOrNull { it.monthIncomeYoY }?.monthIncomeYoY ?: 0.0
        val minYAbs = abs(maxMonthIncome)
        var maxAxisNeedHeight = if(maxYAbs > minYAbs){maxYAbs}else{minYAbs}
        val padding = when{
            maxAxisNeedHeight >= 10000 ->{
                1000.0
            }
            maxAxisNeedHeight >= 5000 ->{
                500.0
            }
            maxAxisNeedHeight >= 1000 ->{
                100.0
            }
            maxAxisNeedHeight >= 100 ->{
                50.0
            }
            else->{
                10.0
            }
        }
        // Rounding UP through BigDecimal keeps the limit at or above the padded height. An empty
        // list gives 10 / 11, which rounds up to 1, so the limit is 11.
        return (BigDecimal(((maxAxisNeedHeight + padding) / 11).toString()).setScale(0,
            RoundingMode.UP).toInt() * 11f)
    }

    //設定highlight
    fun setAllHighLightEnable(isEnable : Boolean){
        this.isHighlightPerTapEnabled = isEnable
        this.isHighlightPerDragEnabled = isEnable
    }

    //取消highlight
    fun cancelAllHighLight(){
        // Passing null clears the current highlight, which also hides the marker.
        highlightValue(null)
    }
}
