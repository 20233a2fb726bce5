/*
 * Replaces the bar chart's highlight drawing with a thin vertical line. For each highlight it
 * finds the matching bar entry and works out that bar's rectangle the same way the base renderer
 * does. It then draws a line at the bar's horizontal center from the top to the bottom of the
 * content area. The line uses its own paint, coloured from ChartSetting.
 */
package com.privovio.laochien.chart.barchart

import android.graphics.Canvas
import android.graphics.Paint
import com.privovio.laochien.chart.ChartSetting
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.highlight.Range
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class VolumeChartRenderer(chart: BarDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : BarChartRenderer(chart, animator, viewPortHandler) {
    private val TAG = "VolumeChartRenderer"
    /**
     * The paint reads ChartSetting.colorHighlight once, when the renderer is built, so a later
     * change to that setting won't reach an existing renderer.
     */
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ChartSetting.colorHighlight
        strokeWidth = 1f
    }
    override fun drawHighlighted(c: Canvas, indices: Array<Highlight>) {
        val barData = mChart.barData
        for (highlight in indices) {
            val dataSet: IBarDataSet? = barData.getDataSetByIndex(highlight.dataSetIndex)
            // A highlight whose data set is missing or has highlighting turned off draws nothing.
            if (dataSet == null || !dataSet.isHighlightEnabled) continue
            val entry: BarEntry = dataSet.getEntryForXValue(highlight.x, highlight.y)
            if (!isInBoundsX(entry, dataSet)) continue
            val trans = mChart.getTransformer(dataSet.axisDependency)
            mHighlightPaint.color = dataSet.highLightColor
            mHighlightPaint.alpha = dataSet.highLightAlpha
            // A bar counts as stacked only when the highlight names a stack segment and the entry
            // really holds stacked values.
            val isStack = (highlight.stackIndex >= 0
                    && entry.isStacked)
            var y1: Float
            var y2: Float
            // This picks the vertical span of the bar. A full stacked bar runs from the positive
            // sum down to minus the negative sum, and a single segment uses its own range. A plain
            // bar runs from y to 0, so y=500 gives y1=500 and y2=0.
            if (isStack) {
                if (mChart.isHighlightFullBarEnabled) {
                    y1 = entry.positiveSum
                    y2 = -entry.negativeSum
                } else {
                    val range: Range = entry.ranges[highlight.stackIndex]
                    y1 = range.from
                    y2 = range.to
                }
            } else {
                y1 = entry.y
                y2 = 0f
            }
            // This fills mBarRect in pixels, half a bar width to each side of x. Only its centerX
            // is used below, so y1 and y2 do not affect how long the line is.
            prepareBarHighlight(entry.x, y1, y2, barData.barWidth / 2f, trans)
            // Stores the bar's draw point on the highlight, which the chart uses to place a
            // marker.
            setHighlightDrawPos(highlight, mBarRect)
            // Only a vertical line through the bar's center is drawn, spanning the whole content area
            c.run {
                val centerX = mBarRect.centerX()
                // The line uses the content area's edges, not the bar's, so it spans the full
                // chart height whatever the bar's value.
                val top = mViewPortHandler.contentRect.top
                val bottom = mViewPortHandler.contentRect.bottom
                c.drawLine(
                    centerX,
                    top,
                    centerX,
                    bottom,
                    highlightPaint
                )
            }
        }
    }
}
