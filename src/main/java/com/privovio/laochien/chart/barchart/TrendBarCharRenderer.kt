/*
 * Draws the trend chart's x-axis time labels at fixed positions instead of the axis's computed
 * entries. Each position gets a one-minute label counted from 09:00 today. The positions are
 * converted to pixels with the transformer, and only every 30th one is drawn. When first/last
 * clipping avoidance is on, some labels are shifted before drawing.
 */
package com.privovio.laochien.chart.barchart

import android.graphics.Canvas
import android.text.format.DateFormat
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import java.util.Calendar
import java.util.Date

class TrendBarCharRenderer(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    private val specificLabelPositions: FloatArray //分时图 x 軸 index 固定, 固定時間做顯示
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    override fun drawLabels(c: Canvas, pos: Float, anchor: MPPointF) {
        val labelRotationAngleDegrees = mXAxis.labelRotationAngle
        // Each position takes two slots: x goes at even indices and y stays zero, so a position's
        // label index is the slot index divided by 2.
        val labelPoints = FloatArray(specificLabelPositions.size * 2)
        val correspondenceLabels = ArrayList<String>(specificLabelPositions.size * 2)
        val calendar: Calendar = Calendar.getInstance().apply {
            time = Date()
            set(Calendar.HOUR_OF_DAY, 9)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        var labelIndex = 0
        for (i in labelPoints.indices step 2) {
            labelPoints[i] = specificLabelPositions[labelIndex]
            correspondenceLabels.add(DateFormat.format("HH:mm", calendar.time.time).toString())
            calendar.add(Calendar.MINUTE, 1)
            labelIndex++
        }
        mTrans.pointValuesToPixel(labelPoints)
        // Stepping 60 slots skips 30 positions, so labels fall every 30 minutes. With 271
        // positions the slots are 0..540, giving 09:00, 09:30 and so on up to 13:30.
        for (i in labelPoints.indices step 60) {
            var x = labelPoints[i]
            if (mViewPortHandler.isInBoundsX(x)) {
                var label = correspondenceLabels[i/2]
                if (mXAxis.isAvoidFirstLastClippingEnabled) {
                    if (i == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                        val width = Utils.calcTextWidth(mAxisLabelPaint, label)
                        if (width > mViewPortHandler.offsetRight() * 2
                            && x + width > mViewPortHandler.chartWidth
                        ) x -= width / 2
                    } else if (i == 0) {
                        val width = Utils.calcTextWidth(mAxisLabelPaint, label)
                        // Moving the first label right by half its text width keeps it from
                        // running past the left edge.
                        x += width / 2
                    }
                }
                drawLabel(c, label, x, pos, anchor, labelRotationAngleDegrees)
            }
        }
    }
}
