/*
 * Draws y-axis labels in a colour set by the sign of the number each label parses to: white for
 * zero, red for positive and green for negative.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class EPSByValueYAxisRenderer(viewPortHandler: ViewPortHandler, yAxis: YAxis,trans: Transformer) : YAxisRenderer(viewPortHandler, yAxis, trans) {
    override fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {
        // Starts at 1 and ends at mEntryCount - 1 when the bottom or top entry label is turned
        // off.
        var i = if(mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if(mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else mYAxis.mEntryCount-1;
        while(i<to){
            val label = mYAxis.getFormattedLabel(i)
            // A label that does not parse as a float, for example one with a thousands separator,
            // counts as 0 and is drawn white.
            val value = label.toFloatOrNull()?:0F
            if(value == 0F) mAxisLabelPaint.color = Color.WHITE
            else if(value>0) mAxisLabelPaint.color = Color.parseColor("#ff1600")
            else mAxisLabelPaint.color = Color.parseColor("#13b634")

            // positions holds x,y pairs, so entry i's y coordinate is at i*2+1.
            c.drawText(label, fixedPosition, positions[i*2+1]+offset,mAxisLabelPaint)
            i++
        }
    }
}
