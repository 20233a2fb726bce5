/*
 * Draws Y-axis labels for an MPAndroidChart bar or line chart, optionally replacing the computed
 * tick values with a fixed array, and draws the caption textLable in gray above the topmost label.
 * computeAxisValues runs when the axis is laid out, so drawYLabels walks the forced entries when
 * they are given. Labels are left-aligned; when isLeft is true, each one shifts left by its
 * measured width so that its right edge sits at fixedPosition.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class MonthIncomeYAxisRenderer(
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    trans: Transformer,
    val textLable: String,
    val isLeft: Boolean = false,
    private val forceYAxisValue: FloatArray? = null
) :
    YAxisRenderer(viewPortHandler, yAxis, trans) {

    private val TAG = "ColoredYAxisRenderer"

    /**
     * The parent fills in the usual entries first, then the forced array replaces both the count
     * and the values. For example, [0, 500, 1000] always yields three ticks, whatever the data
     * range. The clone keeps later writes to mEntries from reaching the caller's array.
     */
    override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)
        forceYAxisValue?.let {
            mAxis.mEntryCount = forceYAxisValue.size
            mAxis.mEntries = forceYAxisValue.clone()
        }
    }

    override fun drawYLabels(
        c: Canvas,
        fixedPosition: Float,
        positions: FloatArray,
        offset: Float
    ) {
        // The two flags trim the ends of the range. With five entries, the bottom label disabled
        // and the top label enabled, i runs from 1 to 4.
        val from = if (mYAxis.isDrawBottomYLabelEntryEnabled) 0 else 1
        val to = if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else (mYAxis.mEntryCount - 1)
        mAxisLabelPaint.textAlign = Paint.Align.LEFT
        for (i in from until to) {
            val text = mYAxis.getFormattedLabel(i)
            c.drawText(
                text,
                fixedPosition - if (isLeft) mAxisLabelPaint.measureText(text.toString()) else 0f,
                positions[i * 2 + 1] + offset,
                mAxisLabelPaint
            )
            //最上層
            if (i == to -1){
                // The caption is drawn only once, on the last label drawn. The gray is set after
                // that top label has been drawn in the paint's earlier color.
                mAxisLabelPaint.color = getResColor(R.color.gray_7b7b7b)
                // The offset is added and then subtracted, so the caption's baseline lands one
                // caption height above the top label's baseline. For example, a baseline at 120 px
                // with a 30 px caption gives 90 px.
                c.drawText(
                    textLable,
                    fixedPosition - if (isLeft) mAxisLabelPaint.measureText(
                        textLable
                    ) else 0f,
                    positions[i * 2 + 1] + offset - getTextHeight(mAxisLabelPaint.textSize) - offset,
                    mAxisLabelPaint
                )
            }
        }
    }

    /**
     * This measures textLable with a new Paint that takes only the text size, not the axis paint's
     * typeface. It returns the pixel height of the tight bounds of the caption's glyphs.
     */
    fun getTextHeight(textSize:Float): Int {
        val paint = Paint()
        val bounds = Rect()
        paint.textSize = textSize
        paint.getTextBounds(textLable, 0, textLable.length, bounds)
        bounds.height()
        bounds.width()
        return bounds.height()
    }
}
