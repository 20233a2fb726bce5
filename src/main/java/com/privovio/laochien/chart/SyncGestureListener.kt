/*
 * Watches gestures on one source chart, copies its horizontal zoom and scroll to each visible
 * destination chart, and reports through OnGestureEventListener where a gesture ended. Gesture
 * start records the down x and stops fling deceleration; translate and scale events call
 * syncCharts; gesture end sorts the result into left end, right end or middle and clears the
 * flags. A long press with no scrolling puts the source into highlight mode and disables its X
 * zoom and drag, and gesture end turns them back on only when isScaleDragEnable is true.
 * setSrcChart must be called before any gesture ends, because onChartGestureEnd dereferences src
 * with !!.
 */
package com.privovio.laochien.chart

import android.graphics.Matrix
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

class SyncGestureListener(private val listener: OnGestureEventListener? = null, private val isScaleDragEnable: Boolean) :
    OnChartGestureListener {

    private val TAG = SyncGestureListener::class.java.simpleName

    /**
     * 長壓
     * @param me MotionEvent
     */
    override fun onChartLongPressed(me: MotionEvent) {
        // A highlight happens only during a gesture with no translate since it began, so a drag
        // that pauses does not become a highlight.
        if (isGestureStart && !isChartScrolling) {
            val highlight = src?.getHighlightByTouchPoint(me.x, me.y)
            src?.highlightValue(highlight, true)

            // Tap highlighting is enabled on every destination, visible or not.
            src?.isHighlightPerTapEnabled = true
            dst.forEach { dstChart ->
                dstChart.isHighlightPerTapEnabled = true
            }
            // The added view listener re-highlights the entry under the finger on each move. It
            // returns false so the event still reaches the chart's own touch handling.
            if (src is BarLineChartBase<*>) {
                (src as BarLineChartBase<*>).setOnTouchListener { v, event ->
                    val highlight = src?.getHighlightByTouchPoint(event.x, event.y)
                    src?.highlightValue(highlight, true)
                    false
                }
                (src as BarLineChartBase<*>).isScaleXEnabled = false
                (src as BarLineChartBase<*>).isDragXEnabled = false
            }
        }

    }

    override fun onChartDoubleTapped(me: MotionEvent) {
    }

    /**
     * 單擊
     * @param me MotionEvent
     */
    override fun onChartSingleTapped(me: MotionEvent) {
    }

    /**
     * 滑動
     * @param me1 MotionEvent
     * @param me2 MotionEvent
     * @param velocityX Float
     * @param velocityY Float
     */
    override fun onChartFling(
        me1: MotionEvent,
        me2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ) {
        Log.d(TAG, "onChartFling")
    }

    /**
     * isGestureStart stays true between gesture start and end; isChartScrolling is set by any
     * translate and cleared at each start.
     */
    private var isChartScrolling = false
    private var isGestureStart = false

    /**
     * 要同步的表格來源
     */
    private var src: Chart<*>? = null
    fun setSrcChart(chart: Chart<*>) {
        this.src = chart
    }

    /**
     * 要同步的表格目標
     */
    private val dst = mutableListOf<Chart<*>>()
    /**
     * The list accepts the same chart twice, and removeDstChart drops only the first match.
     */
    fun addDstChart(chart: Chart<*>) {
        dst.add(chart)
    }

    fun removeDstChart(chart: Chart<*>) {
        dst.remove(chart)
    }

    /**
     * Horizontal view-pixel positions where the last gesture began and ended.
     */
    private var upX = 0f
    private var downX = 0f
    /**
     * 結束手勢
     * @param me MotionEvent
     * @param lastPerformedGesture ChartGesture
     */
    override fun onChartGestureEnd(
        me: MotionEvent,
        lastPerformedGesture: ChartTouchListener.ChartGesture
    ) {
        upX = me.x
        var scrollMiddle = true
        val lowestX = (src as? BarLineChartBase<*>)?.lowestVisibleX
        // A left end needs a DRAG whose lowest visible x is at or below 0 and a finger that moved
        // right. For example, down 200 and up 350 gives -150.
        if (lowestX != null && lowestX <= 0 && downX - upX < 0 && (lastPerformedGesture == ChartTouchListener.ChartGesture.DRAG)) {
            listener?.onScrollLeftEnd()
            scrollMiddle = false
        }

        val maxVisibleX = (src as? BarLineChartBase<*>)?.highestVisibleX
        val xChartMax = src!!.xChartMax
        // A right end is reported when the highest visible x comes within 0.5 of xChartMax,
        // whatever the gesture type or direction. For example, xChartMax 11.5 fires from 11.0
        // upward; both end callbacks can fire together.
        if (maxVisibleX != null && maxVisibleX > (xChartMax - 0.5)) {
            scrollMiddle = false
            listener?.onScrollRightEnd()
        }

        if (scrollMiddle) {
            listener?.onScrollMiddle()
        }

        // Reports a cancelled highlight whenever the source ends a gesture with no highlight.
        if (src?.highlighted == null || src?.highlighted.isNullOrEmpty()) {
            listener?.onCancelHighlight()
        }
        isGestureStart = false
        // When isScaleDragEnable is false, the source keeps its current zoom and drag state,
        // including the disabled state a long press sets.
        if (!isScaleDragEnable) return
        if (src is BarLineChartBase<*>) {
            (src as BarLineChartBase<*>).isHighlightPerDragEnabled = false
            (src as BarLineChartBase<*>).isScaleXEnabled = true
            (src as BarLineChartBase<*>).isDragXEnabled = true
        }
    }

    /**
     * 開始手勢
     * @param me MotionEvent
     * @param lastPerformedGesture ChartGesture
     */
    override fun onChartGestureStart(
        me: MotionEvent,
        lastPerformedGesture: ChartTouchListener.ChartGesture
    ) {
        downX = me.x
        src?.let {
            (it.onTouchListener as BarLineChartTouchListener).stopDeceleration()
            // Only visible destinations get their deceleration stopped, matching the visibility
            // filter in syncCharts.
            dst.forEach { chart ->
                if (chart.visibility == View.VISIBLE) {
                    (chart.onTouchListener as BarLineChartTouchListener).stopDeceleration()
                }
            }
        }

        isGestureStart = true
        isChartScrolling = false
    }

    /**
     * 縮放
     * @param me MotionEvent
     * @param scaleX Float
     * @param scaleY Float
     */
    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        syncCharts()
    }

    /**
     * 移動
     * @param me MotionEvent
     * @param dX Float
     * @param dY Float
     */
    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        isChartScrolling = true
        syncCharts()
    }

    /**
     * These reused buffers hold the nine values of a 3x3 Matrix, so nothing is allocated on each
     * move.
     */
    private val srcVals = FloatArray(9)
    private val dstVals = FloatArray(9)
    private fun syncCharts() {
        src?.let { srcChart ->
            //由 src 取得圖表的觸控矩陣
            val srcChartMatrix: Matrix? = srcChart.viewPortHandler?.matrixTouch
            // Syncing stops if the source has no touch matrix.
            srcChartMatrix?.getValues(srcVals) ?: return

            //目標圖表修正
            dst.forEach { dstChart ->
                if (dstChart.visibility == View.VISIBLE) {
                    //取出目標圖表的矩陣
                    val d = dstChart.viewPortHandler.matrixTouch

                    d.getValues(dstVals)
                    // Only the X scale and X translation are copied, and each destination keeps
                    // its own Y values. A source with scaleX 2 and transX -300 gives each
                    // destination the same values.
                    dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X]
                    dstVals[Matrix.MTRANS_X] =
                        srcVals[Matrix.MTRANS_X] // apply x translation

                    d.setValues(dstVals)
                    // The matrix is applied through the ViewPortHandler, and true asks it to
                    // redraw the destination chart.
                    dstChart.viewPortHandler.refresh(d, dstChart, true)
                }
            }
        }

    }
}
