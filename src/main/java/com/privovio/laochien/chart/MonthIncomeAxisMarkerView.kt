/*
 * Chart marker that draws a grey date label under the x axis at the highlighted x and a layout
 * with the month's income and its year-on-year value in the top-left corner of the content area.
 * refreshContent looks up the data for the highlighted x through dtnoData and stores the label
 * position and texts in fields. draw then paints only from those fields, so refreshContent must
 * run before each draw.
 */
package com.privovio.laochien.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.SimpleDateFormat
import java.util.Locale

class MonthIncomeAxisMarkerView(private val viewPortHandler: ViewPortHandler,private val dtnoData: (Int?)->(DtNoObject.Data6386271?)): IMarker {
    /**
     * A radius of 0 gives the label box square corners.
     */
    private val labelRadius = Utils.convertDpToPixel(0f)
    private val labelWidth = Utils.convertDpToPixel(42f)
    private val labelHeight = Utils.convertDpToPixel(14f)
    private val labelTextSize = Utils.convertDpToPixel(10f)

    private val labelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
        textSize = labelTextSize
        textAlign = Paint.Align.CENTER
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#b3b3b3") }
    private var horizontalMarkerPositionX = 0f
    private var horizontalMarkerPositionY = 0f
    private var verticalMarkerPositionY = 0f
    private var verticalMarkerPositionX = 0f
    private var mOffset: MPPointF? = null
    private var monthIncome:String = ""
    private var monthIncomeYoY:String = ""

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // The label is centred on the highlight's drawn x and clamped so its left edge never goes
        // past 0; for example, a drawX of 5px with a 42dp label moves the centre to 21dp.
        verticalMarkerPositionX = highlight?.drawX ?: 0f
        if (verticalMarkerPositionX < labelWidth / 2) verticalMarkerPositionX = labelWidth / 2
        // The label's top sits 1.5dp below the bottom of the content area, in the axis-label
        // strip.
        verticalMarkerPositionY = viewPortHandler.contentBottom() + Utils.convertDpToPixel(1.5f)
        // Both texts are cleared first, so a missing data row leaves no values from the previous
        // highlight.
        monthIncome = ""
        monthIncomeYoY = ""
        // The entry x is passed as an index, and null is passed when there is no entry. A row with
        // no date gives an empty label while its income values are still stored.
        vLabelText = dtnoData(e?.x?.toInt())?.run {
            (date?.let { SimpleDateFormat("yyyyMM", Locale.TAIWAN).format(it) } ?:"")
                .also {
                    // Inside run, this is the data row, so the qualified receiver is needed to
                    // write the marker's fields rather than the row's same-named ones.
                    this@MonthIncomeAxisMarkerView.monthIncome = this.monthIncome.toString()
                    this@MonthIncomeAxisMarkerView.monthIncomeYoY = this.monthIncomeYoY.toString()
                }
        } ?: ""

    }

    override fun getOffset(): MPPointF {
        // Created once and reused; it stays zero, because draw positions everything from the
        // stored fields.
        if (mOffset == null) {
            mOffset = MPPointF(0f, 0f)
        }
        return mOffset!!
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        // Ignores the point, so the library applies no shift at draw time.
        return getOffset()
    }
    private var vLabelText: String = ""
    /**
     * posX and posY are not used; all positions come from the fields set in refreshContent.
     */
    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val labelTextFontMetrics = labelTextPaint.fontMetrics
        canvas.drawRoundRect(getVLabelRect(), labelRadius, labelRadius, labelPaint)
        // The baseline is the box's vertical centre plus half the font height minus the font
        // bottom, which centres the text vertically in the box.
        canvas.drawText(vLabelText,verticalMarkerPositionX, verticalMarkerPositionY + labelHeight / 2 + (labelTextFontMetrics.bottom - labelTextFontMetrics.top) / 2 - labelTextFontMetrics.bottom, labelTextPaint)
        val inflater = App.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated again and filled with the stored income values on every draw.
        val markView = inflater.inflate(R.layout.view_month_income_marker, null)
        markView.findViewById<TextView>(R.id.tv_monthIncome_value).text = monthIncome
        markView.findViewById<TextView>(R.id.tv_month_income_yoy_value).text = monthIncomeYoY
        //計算高寬及佈局
        markView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Measuring with UNSPECIFIED gives the view its natural size, and layout sets its bounds
        // before it is drawn onto the canvas.
        markView.layout(0, 0, markView.measuredWidth, markView.measuredHeight)


        canvas.save()
        // save and restore keep this translation from affecting later chart drawing; the view is
        // drawn 10px inside the content's top-left corner.
        canvas.translate(viewPortHandler.contentLeft()+10f,viewPortHandler.contentTop()+10f)
        markView.draw(canvas)
        canvas.restore()
    }
    private fun getVLabelRect(): RectF {
        // The box is labelWidth wide, centred on the stored x, and extends labelHeight down from
        // the stored y.
        return RectF(
            verticalMarkerPositionX - labelWidth * 0.5f,
            verticalMarkerPositionY,
            verticalMarkerPositionX + labelWidth * 0.5f,
            verticalMarkerPositionY + labelHeight
        )
    }

    private fun getHLabelRect(): RectF {
        return RectF(
            horizontalMarkerPositionX,
            horizontalMarkerPositionY - labelHeight * 0.5f,
            horizontalMarkerPositionX + labelWidth,
            horizontalMarkerPositionY + labelHeight * 0.5f
        )
    }
}
