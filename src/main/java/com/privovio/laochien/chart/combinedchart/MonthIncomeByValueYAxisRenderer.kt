/*
 * Draws Y-axis labels the same way the base renderer does, except for the zero tick. A label
 * formatted as "0" or "-0" is always shown as "0" in white, and every other label uses the axis
 * text colour.
 */
package com.privovio.laochien.chart.combinedchart

import android.graphics.Canvas
import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class MonthIncomeByValueYAxisRenderer(viewPortHandler: ViewPortHandler, yAxis: YAxis, trans: Transformer) :
    YAxisRenderer(
        viewPortHandler,
        yAxis,
        trans
    ) {

    override fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {
        val labelCount: Int = mYAxis.mEntryCount
        val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if (mYAxis.isDrawTopYLabelEntryEnabled) labelCount
        else labelCount - 1

        // draw
        for (i in from..<to) {
            var text: String = mYAxis.getFormattedLabel(i)
            var color = mYAxis.textColor
            // Both spellings are treated as the zero tick, so a negative zero shows the same as a
            // plain zero.
            val isZero = text == "-0" || text == "0"
            if ( isZero ) {
                text = "0"
                color = Color.WHITE
            }
            // The label paint is shared, so its colour is set for every label. Without that, white
            // would stay on for the labels after zero.
            mAxisLabelPaint.color = color
            c.drawText(text, fixedPosition, positions[i * 2 + 1] + offset, mAxisLabelPaint)
        }
    }
}
