/*
 * Draws each visible bar as a vertical line as wide as the bar, shaded by a linear gradient from
 * startColor at the bar's top to endColor at the bottom of the content area. A highlight is drawn
 * as a thin vertical line through the bar's center across the full content height. drawDataSet
 * takes its pixel positions from the library's bar buffer, and drawHighlighted uses the library's
 * highlight rectangle only to find that center x.
 */
package com.privovio.laochien.chart.barchart

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

internal class LargeTraderTradeBarChartRenderer(chart: BarDataProvider,
                                                         animator: ChartAnimator,
                                                         viewPortHandler: ViewPortHandler,
                                                         val startColor: Int,
                                                         val endColor: Int,
                                                         highlightLineWidth: Float = 1.0F)
    : BarChartRenderer(chart, animator, viewPortHandler){
    /**
     * The color is set per data set in drawHighlighted; the width is the constructor's dp value
     * converted to pixels.
     */
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        strokeWidth = Utils.convertDpToPixel(highlightLineWidth)
    }
    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart.getTransformer(dataSet.axisDependency)
        val xPhase = mAnimator.phaseX
        val yPhase = mAnimator.phaseY
        // initialize the buffer
        val buffer = mBarBuffers[index]
        buffer.setPhases(xPhase, yPhase)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.barData.barWidth)
        // After feed and pointValuesToPixel, the buffer holds four pixel values per bar: left,
        // top, right and bottom.
        buffer.feed(dataSet)
        trans.pointValuesToPixel(buffer.buffer)
        val barLine = 4
        for (j in 0 until buffer.size() step barLine) {
            // make sure the lines don't do shitty things outside bounds
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break
            // gradient from the bar top to the content bottom
            val startYPos = buffer.buffer[j + 1]
            // Every bar extends to the content bottom, so a top at 100px with the content bottom
            // at 400px shades from startColor at 100 to endColor at 400, and CLAMP holds the end
            // colors beyond those points.
            val endYPos = mViewPortHandler.contentBottom()
            val linearGradient = LinearGradient(0.0f, startYPos, 0.0f, endYPos, startColor, endColor, Shader.TileMode.CLAMP)
            mRenderPaint.shader = linearGradient
            // draw the bar as a line as wide as the bar
            mRenderPaint.strokeWidth = (buffer.buffer[j + 2] - buffer.buffer[j])
            // Both x values equal the bar's center: left 10 and right 30 give a width of 20, and x
            // = 10 + 10 = 30 - 10 = 20, so the 20px stroke covers 10 to 30.
            c.drawLine(
                    buffer.buffer[j] + (mRenderPaint.strokeWidth / 2),
                    buffer.buffer[j + 1],
                    buffer.buffer[j + 2] - (mRenderPaint.strokeWidth / 2),
                    mViewPortHandler.contentBottom(),
                    mRenderPaint)
        }
    }

    override fun drawHighlighted(c: Canvas, indices: Array<out Highlight>) {
        val barData: BarData? = mChart.barData
        for (high in indices) {
            val set: IBarDataSet? = barData!!.getDataSetByIndex(high.dataSetIndex)
            if (set == null || !set.isHighlightEnabled) continue
            val e: BarEntry? = set.getEntryForXValue(high.x, high.y)
            // isInBoundsX also rejects a null entry, which is why the e!! calls below never see
            // null.
            if (!isInBoundsX(e, set)) continue
            val trans = mChart.getTransformer(set.axisDependency)
            highlightPaint.color = set.highLightColor
            var minValue = 0.0f
            var maxValue: Float
            // A stacked highlight spans either the whole bar, from the positive sum to minus the
            // negative sum, or only the highlighted stack's range; any other entry spans from y to
            // 0.
            if (high.stackIndex >= 0 && e!!.isStacked) {
                maxValue = if (mChart.isHighlightFullBarEnabled) {
                    minValue = e.positiveSum
                    -e.negativeSum
                } else {
                    val range = e.ranges
                    minValue = range[high.stackIndex].from
                    range[high.stackIndex].to
                }
            } else {
                minValue = e!!.y
                maxValue = 0.0f
            }
            prepareBarHighlight(e.x, minValue, maxValue, barData.barWidth / 2f, trans)
            // Records where the marker is drawn for this highlight.
            setHighlightDrawPos(high, mBarRect)
            c.drawLine(mBarRect.centerX(), mViewPortHandler.contentRect.top, mBarRect.centerX(), mViewPortHandler.contentRect.bottom, highlightPaint)
        }
    }

}
