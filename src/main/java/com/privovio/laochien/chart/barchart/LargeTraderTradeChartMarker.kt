/*
 * Shows a text popup for a highlighted entry of a bar or combined chart, reading the row of mData
 * whose index is the entry's x. The type picks which fields are written into the TextView. The
 * popup is centered horizontally on the highlight and vertically on the chart's content center.
 */
package com.privovio.laochien.chart.barchart

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView

import com.privovio.laochien.R
import com.privovio.laochien.model.LargeTraderTrade
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

import java.text.SimpleDateFormat
import java.util.Locale

internal class LargeTraderTradeChartMarker @JvmOverloads constructor(context: Context,
                                           barChart: BarChart?,
                                           combinedChart: CombinedChart?,
                                           val mData: ArrayList<LargeTraderTrade>,
                                           val type: Type = Type.LARGETRADERTRADERATIO,
                                           val description: String? = null,
                                           layoutResource: Int = R.layout.view_custom_mark_view)
    : MarkerView(context, layoutResource) {
    enum class Type {
        LARGETRADERTRADERATIO,  // 內部大戶買賣超佔比
        LOTCONSOLIDATIONRATIO,  // 400大戶佔集保比
        MAJORSHAREHOLDINGRATIO  // 三大法人持股比例
    }
    init {
        // barChart wins when both charts are given.
        chartView = barChart ?: combinedChart
    }
    override fun refreshContent(e: Entry?, highlight: Highlight) {
        findViewById<TextView>(R.id.tv).text = when(type) {
            Type.LARGETRADERTRADERATIO -> {
                if (e != null) {
                    // x is truncated to an index, so x = 3.0 reads mData[3]; x must lie within
                    // mData's bounds.
                    SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(mData[e.x.toInt()].date) +
                            "  股價" + mData[e.x.toInt()].close.toString() +
                            "\n內部大戶買賣超佔比" + mData[e.x.toInt()].largeTraderTradeRatio.toString() +
                            "%\n累加內部大戶買賣超佔比" + mData[e.x.toInt()].cumulateUpDown.toString() + "%"
                } else {
                    ""
                }
            }
            Type.LOTCONSOLIDATIONRATIO -> {
                // A given description replaces only the default label. A null entry yields empty
                // text for every type.
                val Description = this.description
                if (e != null) {
                    (Description ?: "400大戶佔集保比") +
                            mData[e.x.toInt()].lotConsolidationRatio.toString() + "%"
                } else {
                    ""
                }
            }
            Type.MAJORSHAREHOLDINGRATIO -> {
                if (e != null) {
                    "三大法人持股比例" + mData[e.x.toInt()].majorShareholdingRatio.toString() + "%"
                } else {
                    ""
                }
            }
        }
        // This call comes after the text is set, since the base class measures and lays out the
        // view with the new content.
        super.refreshContent(e, highlight)
    }
    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        // y卡在正中間
        val y = chartView.viewPortHandler.contentCenter.y +
                (chartView.height - chartView.viewPortHandler.chartHeight)
        super.draw(canvas, posX, y)
        getOffsetForDrawingAtPoint(posX, y)
    }

    override fun getOffset(): MPPointF {
        // Shifts the view up and left by half its size so it is centered on the point; a width of
        // 121 and a height of 60 give (-60, -30) by integer division.
        return MPPointF((-(width / 2).toFloat()), (-(height / 2).toFloat()))
    }
}
