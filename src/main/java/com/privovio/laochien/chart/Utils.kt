/*
 * Links a group of charts so that gestures and value selection on any one of them are mirrored on
 * all the others. Each chart gets its own SyncGestureListener and its own selection listener, with
 * itself as the source and every other chart as a destination.
 */
package com.privovio.laochien.chart

import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

internal fun setSyncGestureListenerEachOther(charts: Array<out Chart<*>>,
        gestureEventListener: OnGestureEventListener? = null,
        isScaleDragEnable: Boolean = true) {
    for (src in charts) {
        // A new listener is created per chart so that each one keeps its own chart as the source.
        val gestureListener = SyncGestureListener(gestureEventListener, isScaleDragEnable)
        src.onChartGestureListener = gestureListener
        // 以src為主
        gestureListener.setSrcChart(src)
        // 將除了自己以外的圖全部加入dst
        val otherChart: List<Chart<*>> = charts.filter{ it != src }
        otherChart.forEach { gestureListener.addDstChart(it) }
    }
}

internal fun setSyncHighlightEachOther(charts: Array<out Chart<*>>, listener: OnChartValueHighlightListener? = null) {
    for (src in charts) {
        // 除了自己以外的圖，跟著src一起highlight
        val otherChart: List<Chart<*>> = charts.filter{ it != src }
        src.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Reports the source chart's tag and the entry's x, using -999 when the tag is not
                // an Int or the entry is null. A null entry then returns before any other chart
                // changes.
                listener?.let{ it.chartValueSelected(src.tag as? Int ?: -999, e?.x?.toInt() ?: -999, e)}
                // use the same x index
                val xIndex = e?.x ?: return
                otherChart.forEach {
                    // dataSetIndex and stackIndex are both 0, so on each other chart only the
                    // first data set is highlighted at this x.
                    val Highlight = Highlight(xIndex, 0, 0)
                    if (it is CombinedChart) {
                        // combine chart highlight dataset index 為 0
                        Highlight.dataIndex = 0
                    }
                    it.highlightValue(Highlight)
                }
            }
            override fun onNothingSelected() { }
        })
    }
}
