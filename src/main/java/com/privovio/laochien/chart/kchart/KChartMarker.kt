/*
 * Draws two crosshair labels for a highlighted candle: a date tag just below the content area at
 * the highlight's x, and a closing-price tag at the highlight's y pinned to one side of the chart.
 * refreshContent turns the entry and highlight into label texts and screen positions kept in
 * fields. draw reads only those fields and ignores the posX and posY it receives, so
 * refreshContent must run before each draw. getVLabelRect and getHLabelRect size each box from the
 * measured text plus padding and keep it inside the chart width.
 */
package com.privovio.laochien.chart.kchart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.liqi.com.library.extension.formatString
import com.privovio.laochien.chart.model.CandleCustomData
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import java.util.Date

/**
 * K線Marker
 */
class KChartMarker(private val viewPortHandler: ViewPortHandler) : IMarker {

    private val TAG = "CandleChartMarker"

    // K Chart Data
    private var markedCandleEntry: CandleEntry? = null

    // V Label
    private var vLabelText: String = ""
    private val labelRadius = Utils.convertDpToPixel(2F)

    // H Label
    private var hLabelText: String = ""
    /**
     * Both boxes have this height: the date box hangs this far below contentBottom, and the price
     * box is centred on the highlight y.
     */
    private val labelHeight = Utils.convertDpToPixel(20F)
    private val labelTextSize = Utils.convertDpToPixel(12F)
    private val textHorizontalPadding = Utils.convertDpToPixel(4F)
    private var horizontalMarkerPositionY = 0F

    private var horizontalMarkerPositionX = 0F

    private var verticalMarkerPositionY = 0F
    private var verticalMarkerPositionX = 0F

    private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#2f2f2f")
        textSize = labelTextSize
        textAlign = Paint.Align.CENTER
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#dedede")
    }

    override fun getOffset(): MPPointF {
        // The zero offset is created once and then reused, so every caller gets the same object.
        if (mOffset == null) {
            mOffset = MPPointF(0F, 0F)
        }
        return mOffset!!
    }

    private var mOffset: MPPointF? = null

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // Only a CandleEntry produces labels; any other entry, including null, clears both texts,
        // while the positions keep their last values.
        when (e) {
            is CandleEntry -> {
                // update horizontal marker label
                hLabelText = String.format(
                    "%.2f",
                    e.close
                )

                // update vertical marker label
                vLabelText = (e.data as? CandleCustomData)
                    ?.timestamp
                    ?.let(::Date)
                    ?.formatString("MM/dd") ?: ""

                markedCandleEntry = e

                // update vertical marker position
                verticalMarkerPositionX = highlight?.drawX ?: 0F
                verticalMarkerPositionY = viewPortHandler.contentBottom()

                // update horizontal marker position
                horizontalMarkerPositionX =
                    viewPortHandler.chartWidth - labelTextPaint.measureText(hLabelText)
                // move the label to the left side when the highlight is on the right half
                if ((highlight?.drawX ?: 0F) > viewPortHandler.contentWidth() / 2) {
                    // Example: with content width 1000, a highlight at drawX 600 exceeds 500, so x
                    // becomes 0 and the price box is clamped to start at the left edge; otherwise
                    // x is chartWidth minus the text width.
                    horizontalMarkerPositionX = 0F
                }

                horizontalMarkerPositionY = highlight?.drawY ?: 0F
            }
            else -> {
                // clear candle entry data
                vLabelText = ""
                hLabelText = ""
            }
        }
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        // the same offset is used for every drawing point
        return offset
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        // draw label
        val fontMetrics = labelTextPaint.fontMetrics

        // draw vertical label
        val vLabelRect = getVLabelRect()
            .also {
                canvas.drawRoundRect(
                    it,
                    labelRadius,
                    labelRadius,
                    labelPaint
                )
            }
        // The baseline is the box centre plus half the font height minus the descent, which
        // centres the glyphs vertically; fontMetrics.top is negative, so bottom minus top is the
        // full height.
        canvas.drawText(
            vLabelText,
            vLabelRect.centerX(),
            verticalMarkerPositionY + (labelHeight / 2) +
                    ((fontMetrics.bottom - fontMetrics.top) / 2) -
                    fontMetrics.bottom,
            labelTextPaint
        )

        // draw horizontal label
        val hLabelRect = getHLabelRect()
            .also { rectF ->
                canvas.drawRoundRect(
                    rectF,
                    labelRadius,
                    labelRadius,
                    labelPaint
                )
            }
        // horizontalMarkerPositionY is already the box centre, so no half height is added here.
        canvas.drawText(
            hLabelText,
            hLabelRect.centerX(),
            horizontalMarkerPositionY +
                    ((fontMetrics.bottom - fontMetrics.top) / 2) -
                    fontMetrics.bottom,
            labelTextPaint
        )
    }

    /**
     * Centres the box on the highlight x, shifting it to start at 0 or end at chartWidth when it
     * would cross an edge, keeping its width; e.g. x 10, text 40, padding 8 gives left -18, so the
     * box becomes 0..56.
     */
    private fun getVLabelRect(): RectF {
        val labelWidth = labelTextPaint.measureText(vLabelText)
        var left = verticalMarkerPositionX - (labelWidth * 0.5F) - (textHorizontalPadding)
        var right = verticalMarkerPositionX + (labelWidth * 0.5F) + (textHorizontalPadding)

        if (left < 0F) {
            left = 0F
            right = labelWidth + textHorizontalPadding * 2
        } else if (right > viewPortHandler.chartWidth) {
            right = viewPortHandler.chartWidth
            left = right - labelWidth - textHorizontalPadding * 2
        }

        return RectF(
            left,
            verticalMarkerPositionY,
            right,
            verticalMarkerPositionY + labelHeight
        )
    }

    /**
     * With x = chartWidth - textWidth, the right end overshoots by one padding and is pulled back,
     * e.g. chartWidth 1080, text 60, padding 8: left 1012, right 1088, clamped to 1080 with left
     * 1004; with x 0, left -8 becomes 0.
     */
    private fun getHLabelRect(): RectF {
        val labelWidth = labelTextPaint.measureText(hLabelText)

        var left = horizontalMarkerPositionX - textHorizontalPadding
        if (left < 0F) {
            left = 0F
        }

        var right = (
                left +
                        labelWidth +
                        textHorizontalPadding * 2
                )
        if (right > viewPortHandler.chartWidth) {
            right = viewPortHandler.chartWidth
            left = right - labelWidth - textHorizontalPadding * 2
        }

        return RectF(
            left,
            horizontalMarkerPositionY - (labelHeight * 0.5f),
            right,
            horizontalMarkerPositionY + (labelHeight * 0.5f)
        )
    }
}
