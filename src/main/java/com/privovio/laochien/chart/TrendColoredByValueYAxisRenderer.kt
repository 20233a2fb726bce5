/*
 * Draws y-axis labels coloured by whether their numeric value is above, below or equal to
 * baseValue, optionally using a fixed list of axis values instead of the computed ones.
 * computeAxisValues runs first and sets the entries that drawYLabels later formats, parses and
 * paints, with the top and bottom labels optionally boxed.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class TrendColoredByValueYAxisRenderer(private val baseValue:Float,
                                       viewPortHandler: ViewPortHandler,
                                       yAxis: YAxis,
                                       trans: Transformer,
                                       private val axisLeftMaxAndMinBgEnable: Boolean = false,
                                       private val forceYAxisValue: FloatArray? = null
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    private val TAG:String = "ColoredYAxisRenderer"

    override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)
        // A fixed list replaces the library-computed entries after they are made; the clone keeps
        // later changes to the caller's array out of the axis.
        forceYAxisValue?.let {
            mAxis.mEntryCount = it.size
            mAxis.mEntries = it.clone()
        }
    }

    override fun drawYLabels(c: Canvas, fixedPosition: Float, positions: FloatArray, offset: Float) {
        // from and to select the label indices, dropping the bottom or top entry when it is
        // disabled.
        val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else mYAxis.mEntryCount - 1
        for (i in from until to) {
            val text: String = mYAxis.getFormattedLabel(i)
            // Colour comes from the formatted label text parsed back to a number; text that does
            // not parse counts as 0.
            var textValue:Float = text.toFloatOrNull()?:0f
            mAxisLabelPaint.color = if(textValue>baseValue) ChartSetting.colorUpRed else{
                if(textValue<baseValue) ChartSetting.colorDownGreen else ChartSetting.colorNormal
            }

            mAxisLabelPaint.textAlign = Paint.Align.LEFT


            if (axisLeftMaxAndMinBgEnable ){
                val paint = Paint()
                paint.color = if(textValue>baseValue) ChartSetting.colorUpRed else ChartSetting.colorDownGreen
                paint.style = Paint.Style.FILL
                val bounds = Rect()
                mAxisLabelPaint.getTextBounds(text,0,text.length,bounds)
                // positions holds x,y pairs, so this label's y is at index i * 2 + 1.
                val centerY:Float = positions[i * 2 + 1] + offset
                // Only the first and last drawn labels get a box from the left edge to
                // fixedPosition, padded 14 pixels around the text height, with white text on red
                // above base and green otherwise.
                if(i == from || i == to-1) {
                    mAxisLabelPaint.color =  Color.WHITE
                    c.drawRect(
                        0f, centerY - bounds.height() - 14f, fixedPosition, centerY + 14f,
                        paint
                    )
                }
            }

            // With left alignment, subtracting the text width makes each label end at
            // fixedPosition.
            c.drawText(text, fixedPosition - mAxisLabelPaint.measureText(text), positions[i * 2 + 1] + offset,
                        mAxisLabelPaint
                    )
        }
    }
}
