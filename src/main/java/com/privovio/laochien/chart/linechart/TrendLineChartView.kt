/*
 * A line chart that plots one price series against a reference price, with a filled gradient under
 * the line and a limit line at the reference. The init block sets interaction and axis styling
 * once. setData then builds the data set, installs renderers that take the reference price, and
 * rescales both axes from the entity. axisLeftWidth and axisLeftMaxAndMinBgEnable are read only
 * inside setData, so they must be set before it is called.
 */
package com.privovio.laochien.chart.linechart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.privovio.laochien.R
import com.privovio.laochien.chart.ChartSetting
import com.privovio.laochien.chart.CustomMarkView
import com.privovio.laochien.chart.TrendColoredByValueLineChartRenderer
import com.privovio.laochien.chart.TrendColoredByValueYAxisRenderer
import com.privovio.laochien.chart.model.ChartTrendEntity
import com.privovio.laochien.utils.formatSecondDecimalNumber
import com.privovio.laochien.utils.sspToPx
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

class TrendLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LineChart(context, attrs, defStyle) {

    /**
     * Minimum width for the left axis, applied only when greater than zero; otherwise the axis
     * keeps its own width.
     */
    var axisLeftWidth : Float = 0f
    var axisLeftMaxAndMinBgEnable : Boolean = false

    init {
        setNoDataText("loading...")
        setDrawGridBackground(false)
        setMinOffset(0f)

        // Extra offsets are left, top, right and bottom; the right one comes from a dimension
        // resource converted to pixels, and the others are fixed values.
        setExtraOffsets(
            10f,
            10f,
            context.sspToPx(R.dimen._13ssp),
            15f
        )

        legend.isEnabled = false

        isScaleYEnabled = false   //是否Y轴缩放
        isHighlightPerDragEnabled = false     //是否根据X轴上的拖动触发高亮
        isHighlightPerTapEnabled = false
        isDoubleTapToZoomEnabled = false
        description.isEnabled = false
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false) // 是否繪製網格線
        xAxis.setDrawLabels(false) // 是否繪製標籤

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // set the field directly, without marking a custom maximum
        xAxis.mAxisMaximum = 5f

        axisRight.setDrawAxisLine(false)
        axisRight.setDrawGridLines(false) // 是否繪製網格線
        axisRight.setDrawLabels(false) // 是否繪製標籤
        axisRight.isEnabled = false
    }

    /**
     * Order matters: the data must be set before setAxis, because setAxis reads this.data.xMax for
     * the x range and visible range.
     */
    fun setData(chartDatas: ChartTrendEntity) {
        super.setData(getMyLineData(chartDatas))
        setAxis(chartDatas)
        this.invalidate()
    }

    private fun getMyLineData(data: ChartTrendEntity): LineData {
        // Only the first element of the minutes price pair is plotted; the label is never shown
        // because the legend is disabled.
        val firstDataSet = LineDataSet(
            data.convertChartDataToMinutesPriceEntry.first,
            "LabelA"
        )
        initLineDataSet(firstDataSet)
        return LineData(firstDataSet)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initLineDataSet(lineDataSet: LineDataSet) {

        lineDataSet.setDrawCircles(false)
        lineDataSet.lineWidth = 1f

        lineDataSet.highLightColor = Color.WHITE
        // With highlighting off, the highlight color and width set around this line only take
        // effect if highlighting is turned back on.
        lineDataSet.isHighlightEnabled = false

        lineDataSet.highlightLineWidth = 2f
        lineDataSet.setDrawFilled(true)
        lineDataSet.setDrawValues(false)
        lineDataSet.color = ChartSetting.lineDataSetRedColor
        lineDataSet.fillDrawable = context.getDrawable(R.drawable.bg_gradient_line_chart_red)
    }

    private fun setAxis(chartDatas: ChartTrendEntity) {
        val refPrice = chartDatas.refPrice
        // A new renderer is built on each setData call so it always receives the current refPrice.
        this.renderer = TrendColoredByValueLineChartRenderer(
            refPrice,
            this, animator, viewPortHandler
        )

        this.setRendererLeftYAxis(
            TrendColoredByValueYAxisRenderer(
                refPrice,
                viewPortHandler, axisLeft, getTransformer(YAxis.AxisDependency.LEFT),
                axisLeftMaxAndMinBgEnable
            )
        )

        // The limit line sits at the reference price with an empty label.
        val leftLine = LimitLine(refPrice, "")
        leftLine.lineColor = ChartSetting.lineColor
        leftLine.lineWidth = 5f

        axisLeft.apply {
            setDrawAxisLine(false) // 軸線
            position = YAxis.YAxisLabelPosition.OUTSIDE_CHART // label
            // Clearing first keeps repeated setData calls from stacking one limit line per call.
            removeAllLimitLines()
            addLimitLine(leftLine)
            axisLineColor = ChartSetting.lineColor
            axisMaximum = chartDatas.maxValue.toFloat()
            axisMinimum = chartDatas.minValue.toFloat()
            // Forces exactly 11 evenly spaced labels from the minimum to the maximum; for example,
            // a minimum of 90 and a maximum of 110 give a label every 2.
            setLabelCount(11, true)
            if(axisLeftWidth > 0){
                minWidth = axisLeftWidth

            }
        }

        axisLeft.valueFormatter =object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // Negative values get an empty label; all other values are formatted by
                // formatSecondDecimalNumber.
                if (value < 0){
                    return ""
                }else{
                    return value.formatSecondDecimalNumber().toString()
                }
            }
        }

        // Half a unit of padding on each side keeps the first and last points off the edges; for
        // example, an xMax of 269 gives an axis from -0.5 to 269.5.
        xAxis.axisMinimum = -0.5f
        xAxis.axisMaximum = this.data.xMax + 0.5f

        // A minimum visible range of 270 limits zooming in; a maximum of xMax + 1 lets the whole
        // padded axis fit, for example 270 when xMax is 269.
        setVisibleXRangeMinimum(270f)
        setVisibleXRangeMaximum(this.data.xMax + 1f)
        // The marker receives the first element of the minutes volume pair, not the price entries
        // that are plotted.
        marker = CustomMarkView(context, chartDatas.convertCharDataToMinutesVolumeEntry.first)
    }
}
