/*
 * Draws each horizontal y-axis grid line as its own path so the line whose pair index equals half
 * the position array can use an 8f stroke while the others use the axis grid width. The zero line
 * is drawn after the clip is restored.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomBarChartYAxisRenderer(viewPortHandler:ViewPortHandler, yAxis: YAxis,trans: Transformer) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    override fun renderGridLines(c: Canvas) {
        val clipRestoreCount = c.save()
        c.clipRect(getGridClippingRect())

        val positions = transformedPositions

        mGridPaint.color = mYAxis.gridColor
        mGridPaint.strokeWidth = mYAxis.gridLineWidth
        mGridPaint.pathEffect = mYAxis.gridDashPathEffect

        val gridLinePath = mRenderGridLinesPath
        gridLinePath.reset()

        // draw the grid
        var i=0
        // positions holds x,y pairs, so i moves in steps of 2. With 4 entries the size is 8, and
        // only i == 4 (the third line) is thick. With an odd entry count, size / 2 is odd and no
        // even i matches it.
        while (i<(positions.size)){
            // the line in the middle of the positions is drawn thicker
            mGridPaint.strokeWidth = if (i == positions.size / 2) 8f else mYAxis.gridLineWidth
            c.drawPath(linePath(gridLinePath, i, positions), mGridPaint)
            // linePath adds to the shared path, so it is reset after each draw; otherwise every
            // later draw would repaint the earlier lines with the newest stroke width.
            gridLinePath.reset()
            i+=2
        }

        c.restoreToCount(clipRestoreCount)

        if (mYAxis.isDrawZeroLineEnabled) drawZeroLine(c)
    }
}
