/*
 * Builds the sub-renderers for a combined chart, as the library's CombinedChartRenderer does, but
 * gives candle data a CandleHighlightRenderer. createRenderers walks the chart's draw order and
 * adds a renderer for each entry whose data exists. All of these renderers share this renderer's
 * animator and viewport handler, and the list keeps the draw order.
 */
package com.privovio.laochien.chart.kchart

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.renderer.BubbleChartRenderer
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class KChartRenderer(
    chart: CombinedChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) :
    CombinedChartRenderer(chart, animator, viewPortHandler) {

    /**
     * The list is emptied first, so a rebuild keeps no renderers from earlier data.
     */
    override fun createRenderers() {
        this.mRenderers.clear()
        // The chart is read through the library's weak reference; if it is already gone, the
        // method returns with the list left empty.
        val combinedChart = this.mChart.get() as CombinedChart? ?: return
        // Each entry in the order yields at most one renderer, so a type listed twice gets two
        // renderers.
        for (drawOrder in combinedChart.drawOrder) {
            // drawOrder is a Java array, so its elements are checked for null before the when.
            if (drawOrder == null) continue
            when (drawOrder) {
                // A layer that is listed in the order but has null data gets no renderer.
                CombinedChart.DrawOrder.BAR -> {
                    if (combinedChart.barData != null) {
                        this.mRenderers.add(
                            BarChartRenderer(
                                combinedChart as BarDataProvider,
                                this.mAnimator,
                                this.mViewPortHandler
                            )
                        )
                    }
                }
                CombinedChart.DrawOrder.BUBBLE -> {
                    if (combinedChart.bubbleData != null) {
                        this.mRenderers.add(
                            BubbleChartRenderer(
                                combinedChart as BubbleDataProvider,
                                this.mAnimator,
                                this.mViewPortHandler
                            )
                        )
                    }
                }
                CombinedChart.DrawOrder.LINE -> {
                    if (combinedChart.lineData != null) {
                        this.mRenderers.add(
                            LineChartRenderer(
                                combinedChart as LineDataProvider,
                                this.mAnimator,
                                this.mViewPortHandler
                            )
                        )
                    }
                }
                // Candle is the only type given a renderer from outside the library's stock set.
                CombinedChart.DrawOrder.CANDLE -> {
                    if (combinedChart.candleData != null) {
                        this.mRenderers.add(
                            CandleHighlightRenderer(
                                combinedChart as CandleDataProvider,
                                this.mAnimator,
                                this.mViewPortHandler
                            )
                        )
                    }
                }
                CombinedChart.DrawOrder.SCATTER -> {
                    if (combinedChart.scatterData != null) {
                        this.mRenderers.add(
                            ScatterChartRenderer(
                                combinedChart as ScatterDataProvider,
                                this.mAnimator,
                                this.mViewPortHandler
                            )
                        )
                    }
                }
            }
        }
    }
}
