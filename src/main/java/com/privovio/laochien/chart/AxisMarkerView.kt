/*
 * Implements MPAndroidChart's IMarker. refreshContent computes and stores the label text and
 * position for the highlight. draw then paints a grey box with centred white text at that stored
 * spot, ignoring the posX and posY the chart passes. Because state lives in fields between the two
 * calls, draw shows whatever the last refresh set.
 */
package com.privovio.laochien.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Draws the highlighted entry's x label in a box just under the content area, centred on the
 * highlight and kept inside the chart. labelArrayProvider turns the entry's x (as Int) into the text.
 */
class AxisMarkerView(private val viewPortHandler: ViewPortHandler, private val labelArrayProvider: (Int) -> String) : IMarker {
    /**
     * The box has a fixed pixel size of 42dp by 14dp. Half of its width is the margin the clamp in
     * refreshContent keeps.
     */
    private val labelWidth = Utils.convertDpToPixel(42f)
    private val labelHeight = Utils.convertDpToPixel(14f)

    private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        textSize = Utils.convertDpToPixel(10f)
        textAlign = Paint.Align.CENTER
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#b3b3b3") }
    /**
     * A zero offset is returned for every point, since draw places the box from labelX and labelY.
     */
    private val offset = MPPointF(0f, 0f)
    private var labelText: String = ""
    private var labelX = 0f
    private var labelY = 0f

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // No entry means an empty label, which draw skips.
        labelText = e?.let { labelArrayProvider(it.x.toInt()) } ?: ""
        // Clamps the box centre so the box stays in bounds. With a box of 84px and contentRight at
        // 500, a drawX of 480 becomes 458 and a drawX of 10 becomes 42. The lower bound is applied
        // last, so it wins on a very narrow chart.
        labelX = (highlight?.drawX ?: 0f)
            .coerceAtMost(viewPortHandler.contentRight() - labelWidth / 2)
            .coerceAtLeast(labelWidth / 2)
        // Places the box 1.5dp below the content bottom, in the x-axis label band.
        labelY = viewPortHandler.contentBottom() + Utils.convertDpToPixel(1.5f)
    }

    override fun getOffset(): MPPointF = offset

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF = offset

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        if (labelText.isEmpty()) return
        val metrics = labelTextPaint.fontMetrics
        canvas.drawRect(RectF(labelX - labelWidth / 2, labelY, labelX + labelWidth / 2, labelY + labelHeight), labelPaint)
        // The baseline is the box centre plus half the font height minus the descent. For example,
        // with top −10, bottom 3 and a 28px box, the baseline is labelY + 14 + 6.5 − 3 = labelY +
        // 17.5.
        canvas.drawText(labelText, labelX, labelY + labelHeight / 2 + (metrics.bottom - metrics.top) / 2 - metrics.bottom, labelTextPaint)
    }
}
