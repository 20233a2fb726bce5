/*
 * Marker view that shows the highlighted entry's y value and, on a second line, the integer y of
 * the bottomlist entry at the same x index, placed centred above the touched point.
 */
package com.privovio.laochien.chart

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView
import com.privovio.laochien.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * bottomlist is indexed by entry x, so it needs an element at every highlighted x; x = 3.0 reads
 * bottomlist[3].
 */
class CustomMarkView @JvmOverloads constructor(context: Context, val bottomlist:ArrayList<BarEntry>,layoutResource:Int=R.layout.view_custom_mark_view) : MarkerView(context, layoutResource) {
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // A null entry leaves the text empty.
        findViewById<TextView>(R.id.tv).text = e?.let {
            "${(it).y}\n量${bottomlist[(it).x.toInt()].y.toInt()}"
        } ?:""
        // The text is set before super runs, because MarkerView.refreshContent measures and lays
        // out the view with its current content.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts the view left by half its width and up by its full height plus 20px, so it sits
        // centred just above the point.
        return MPPointF(-(width/2).toFloat(),-height.toFloat()-20)
    }

    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        super.draw(canvas, posX, posY)
        getOffsetForDrawingAtPoint(posX, posY)
    }
}
