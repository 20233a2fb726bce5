/*
 * Marker for the combined month-income chart. When an entry is highlighted, it shows the month,
 * the monthly income and the year-on-year growth, looked up in mData by the entry's x. It then
 * draws itself centered above the point.
 */
package com.privovio.laochien.chart.combinedchart

import android.content.Context
import android.graphics.Canvas
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.widget.TextView
import com.privovio.laochien.R
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import java.text.SimpleDateFormat
import java.util.Locale

class MonthIncomeChartMarker @JvmOverloads constructor(context: Context,
                             combinedChart: CombinedChart,
                             val mData: ArrayList<DtNoObject.Data6386271>,
                             layoutResource: Int = R.layout.view_custom_mark_view
) :
    MarkerView(context, layoutResource) {

    init {
        // Gives the base marker the chart's bounds, which it uses to keep the marker on screen.
        this.chartView = combinedChart
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // x is used as a list index, so x values must be 0-based positions in mData. An x past the
        // end throws.
        findViewById<TextView>(R.id.tv).text = if( e == null ) "" else
            "${ SimpleDateFormat("yyyyMM", Locale.TAIWAN).format( mData[e.x.toInt()].date )}\n每月營收  ${mData[e.x.toInt()].monthIncome}\n單月營收年增率  ${e.y}"
       // super runs after the text is set, so the base measures and lays out the view with the new
       // content.
       super.refreshContent(e, highlight)
    }

    override fun draw(canvas: Canvas, posX: Float, posY: Float) {
        super.draw(canvas, posX, posY)
        getOffsetForDrawingAtPoint( posX, posY )
    }

    override fun getOffset(): MPPointF {
        // The marker is shifted left by half its width and up by its height plus 20 px, which
        // centers it above the point. For a 200×80 view this gives (-100, -100).
        return MPPointF(-( (width/2).toFloat() ), -height.toFloat()-20f )
    }
}
