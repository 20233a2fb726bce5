/*
 * Renders the volume chart's Y axis. Grid lines are drawn one per tick, and only the topmost
 * tick's line is made thicker. The bottom label is moved vertically by zeroOffset, which is passed
 * in the constructor.
 */
package com.privovio.laochien.chart.barchart

import android.graphics.Canvas
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class VolumeYAxisRenderer(val zeroOffset: Float, viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer) :
    YAxisRenderer(
        viewPortHandler,
        yAxis,
        trans
    ) {
    private val TAG = "VolumeYAxisRenderer"

    override fun renderGridLines(c: Canvas) {
        if (!mYAxis.isEnabled) return
        if (mYAxis.isDrawGridLinesEnabled) {
            // The canvas is saved and restored to this count, so the grid clip does not carry over
            // to later drawing.
            val clipRestoreCount = c.save()
            c.clipRect(gridClippingRect)
            // Positions alternate x and y, so each tick takes two slots and the loop steps by 2.
            val positions = transformedPositions
            mGridPaint.color = mYAxis.gridColor
            mGridPaint.strokeWidth = mYAxis.gridLineWidth
            mGridPaint.pathEffect = mYAxis.gridDashPathEffect
            mRenderGridLinesPath.reset()
            run {
                var i = 0
                while (i < positions.size) {
                    // The last grid line is drawn six times thicker
                    mGridPaint.strokeWidth =
                        if (( i+2 ) >= positions.size )  mYAxis.gridLineWidth*6 else  mYAxis.gridLineWidth
                    c.drawPath(linePath(mRenderGridLinesPath, i, positions), mGridPaint)
                    // linePath appends to the path, so resetting after each draw keeps every path
                    // to one line.
                    mRenderGridLinesPath.reset()
                    i += 2
                }
            }
            c.restoreToCount(clipRestoreCount)
        }
        // The zero line is drawn after the restore, so the grid clip does not apply to it.
        if (mYAxis.isDrawZeroLineEnabled) drawZeroLine(c)
    }

    override fun drawYLabels(c: Canvas?, fixedPosition: Float, positions: FloatArray?, offset: Float) {
        val labelCount: Int = mYAxis.mEntryCount
        // This is a half-open range that drops the bottom or top label when that label is turned
        // off. With 5 labels and both turned off, i runs 1 to 3.
        val from =
            if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if (mYAxis.isDrawTopYLabelEntryEnabled) labelCount
        else labelCount - 1

        // draw
        for (i in from..<to) {
            val text: String = mYAxis.getFormattedLabel(i)
            // Index 0 is the bottom tick, and it is moved only when the bottom label is drawn at
            // all.
            if (i == 0) {
                c?.drawText(text, fixedPosition, positions!![i * 2 + 1] + offset + zeroOffset, mAxisLabelPaint)
            } else c?.drawText(text, fixedPosition, positions!![i * 2 + 1] + offset, mAxisLabelPaint)
        }
    }

}
