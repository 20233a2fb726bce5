/*
 * Overrides only drawDataSet of MPAndroidChart's BarChartRenderer. It fills the parent's bar
 * buffer and draws each bar itself as a rounded rectangle. setEnableColorByZero switches the
 * colouring rule, which takes effect on the next draw.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Bars with corners rounded by radius (dp). With color-by-zero on, a bar at or above zero is red and
 * one below zero is green; otherwise each bar takes its data set's colour.
 */
class CustomBarChartRenderer @JvmOverloads constructor(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler,
    radius: Float = 0f
) : BarChartRenderer(chart, animator, viewPortHandler) {
    /**
     * The radius is converted once at construction; 0 gives square corners.
     */
    private val radiusPx = Utils.convertDpToPixel(radius)
    private var enableColorByZero = false

    fun setEnableColorByZero(enable: Boolean) {
        enableColorByZero = enable
    }

    override fun drawDataSet(c: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart.getTransformer(dataSet.axisDependency)
        val buffer = mBarBuffers[index]
        // Animation phases, data set index, inversion and bar width must be set before feed. feed
        // fills four floats per bar: left, top, right, bottom.
        buffer.setPhases(mAnimator.phaseX, mAnimator.phaseY)
        buffer.setDataSet(index)
        buffer.setInverted(mChart.isInverted(dataSet.axisDependency))
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.feed(dataSet)
        // Converts the buffer's value coordinates to pixels in place.
        trans.pointValuesToPixel(buffer.buffer)
        mRenderPaint.style = Paint.Style.FILL
        // Clears any shader so that the solid colour set per bar is used.
        mRenderPaint.shader = null
        for (j in 0 until buffer.size() step 4) {
            // Bars wholly left of the view are skipped. The first bar whose left edge is past the
            // right bound ends the loop, since later bars lie further right.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) continue
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break
            mRenderPaint.color = if (enableColorByZero && !dataSet.isStacked) {
                // j / 4 is the entry index, so the bar at buffer offset 8 is entry 2. Stacked sets
                // never use the zero rule.
                if (dataSet.getEntryForIndex(j / 4).y >= 0f) ChartSetting.colorUpRed else ChartSetting.colorDownGreen
            } else {
                dataSet.getColor(j / 4)
            }
            c.drawRoundRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], radiusPx, radiusPx, mRenderPaint)
        }
    }
}
