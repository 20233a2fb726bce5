/*
 * Applies one shared look to line, candle and bar data sets. Each is bound to the right Y axis,
 * draws no value labels and takes its highlight color from ChartSetting. Each function returns the
 * same receiver, so a call can be chained right after the set is built.
 */
package com.privovio.laochien.chart.extension

import android.graphics.Paint
import com.privovio.laochien.chart.ChartSetting
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.LineDataSet

/**
 * Line sets draw a plain 1-width line with no circles and no highlight cross-hair lines, and they
 * cannot be highlighted at all.
 */
fun LineDataSet.setDefaultStyle(): LineDataSet {
    axisDependency = YAxis.AxisDependency.RIGHT
    lineWidth = 1f
    setDrawCircles(false)
    setDrawCircleHole(false)
    setDrawValues(false)
    setDrawHorizontalHighlightIndicator(false)
    setDrawVerticalHighlightIndicator(false)
    highLightColor = ChartSetting.colorHighlight
    isHighlightEnabled = false
    return this
}

/**
 * Rising and falling candles both get filled bodies, and each wick takes its candle's color.
 */
fun CandleDataSet.setDefaultStyle(): CandleDataSet {
    axisDependency = YAxis.AxisDependency.RIGHT
    shadowColorSameAsCandle = true
    shadowWidth = 1f
    increasingColor = ChartSetting.colorUpRed
    increasingPaintStyle = Paint.Style.FILL
    neutralColor = ChartSetting.colorNormal
    decreasingColor = ChartSetting.colorDownGreen
    decreasingPaintStyle = Paint.Style.FILL
    highLightColor = ChartSetting.colorHighlight
    setDrawValues(false)
    return this
}

fun BarDataSet.setDefaultStyle() :BarDataSet{
    axisDependency = YAxis.AxisDependency.RIGHT
    highLightColor = ChartSetting.colorHighlight
    setDrawValues(false)
    return this
}
