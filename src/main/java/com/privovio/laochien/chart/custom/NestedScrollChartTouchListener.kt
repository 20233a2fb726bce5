/*
 * Keeps horizontal drags in the chart and lets vertical drags reach the parent scroll container.
 * The down point is recorded, and each move is compared against it. Once a move is mostly
 * horizontal, the parent is stopped from intercepting until UP or CANCEL. When X dragging is off
 * but drag highlighting is on, the highlight follows the finger here. Every event except a mostly
 * vertical move is also passed to the base listener.
 */
package com.privovio.laochien.chart.custom

import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.ChartTouchListener
import kotlin.math.abs

/**
 * ChartTouchListener
 * 水平滑動時由圖表攔截觸摸，垂直滑動時交給父層處理
 */

class NestedScrollChartTouchListener(
    barLineChartBase: BarLineChartBase<out BarLineScatterCandleBubbleData<out IBarLineScatterCandleBubbleDataSet<*>>>,
    matrix: Matrix,
    dragTriggerDistance: Float
) : BarLineChartTouchListener(barLineChartBase, matrix, dragTriggerDistance) {

    /**
     * Offsets are measured from the down point, not from the previous move.
     */
    private var downX = 0F
    private var offsetX = 0F
    private var downY = 0F
    private var offsetY = 0F
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // 水平滑動
                offsetX = event.x - downX
                offsetY = event.y - downY
                // A mostly vertical move returns false without calling super, so the chart ignores
                // it. For example, an offset of (5, 12) is vertical. Equal offsets count as
                // horizontal.
                if (abs(offsetY) > abs(offsetX)) {
                    return false
                }
                // From here the parent cannot intercept the rest of the gesture until it is
                // released on UP or CANCEL.
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (mChart.isDragXEnabled) {
                    // 启用X轴方向拖动时 不执行滑动高亮模式
                } else {
                    if (mChart.isHighlightPerDragEnabled) {
                        if (!isOverScroll(event)) {
                            mLastGesture = ChartTouchListener.ChartGesture.DRAG
                            performHighlightDrag(event)
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // The base listener still handles down, up, cancel and horizontal moves, including its own
        // dragging and highlighting.
        return super.onTouch(v, event)
    }

    private fun isOverScroll(e: MotionEvent): Boolean {
        val low = mChart.lowestVisibleX
        val high = mChart.highestVisibleX

        val entry = mChart.getEntryByTouchPoint(e.x, e.y)
        // A touched entry outside the visible x range counts as overscroll, and no entry at all
        // counts as none.
        return entry?.let { it.x < low || it.x > high } ?: false
    }

    private fun performHighlightDrag(e: MotionEvent) {
        val h =
            mChart.getHighlightByTouchPoint(e.x, e.y)
        // The highlight is re-sent only when it changes to a different value. The true argument
        // also notifies the chart's value-selected listener.
        if (h != null && !h.equalTo(mLastHighlighted)) {
            mLastHighlighted = h
            mChart.highlightValue(h, true)
        }
    }
}
