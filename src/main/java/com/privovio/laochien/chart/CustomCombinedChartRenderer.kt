/*
 * Rebuilds the combined chart's sub-renderers in the chart's draw order and adds one only for each
 * data type the chart currently holds. Bar data gets CustomBarChartRenderer with
 * setEnableColorByZero(true); the other types get the library's stock renderers. The list order is
 * the order the combined renderer draws in, so later entries paint over earlier ones.
 */
package com.privovio.laochien.chart

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider
import com.github.mikephil.charting.renderer.BubbleChartRenderer
import com.github.mikephil.charting.renderer.CandleStickChartRenderer
import com.github.mikephil.charting.renderer.CombinedChartRenderer
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.renderer.ScatterChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomCombinedChartRenderer(chart: CombinedChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : CombinedChartRenderer(chart, animator, viewPortHandler) {
    override fun createRenderers() {
        // Cleared first, so calling this again after the data changes replaces the renderers
        // instead of adding duplicates.
        mRenderers.clear()
        (mChart.get() as CombinedChart?)?.let {
            for(drawOrder in it.drawOrder){
                // Skips null slots in the draw order array.
                if (drawOrder != null) {
                    when(drawOrder){
                        // A type whose data is null, such as a chart given only line data, gets no
                        // renderer, so only the types present are drawn.
                        CombinedChart.DrawOrder.BAR -> if(it.barData != null){
                            // The chart itself is cast to each data-provider interface and handed
                            // to the renderer, which reads its data through that interface.
                            mRenderers.add(CustomBarChartRenderer(it as BarDataProvider, mAnimator, mViewPortHandler).apply {
                                setEnableColorByZero(true)
                            })
                        }
                        CombinedChart.DrawOrder.LINE -> if(it.lineData != null){
                            mRenderers.add(LineChartRenderer(it as LineDataProvider, mAnimator, mViewPortHandler))
                        }
                        CombinedChart.DrawOrder.CANDLE -> if(it.candleData != null){
                            mRenderers.add(CandleStickChartRenderer(it as CandleDataProvider, mAnimator, mViewPortHandler))
                        }
                        CombinedChart.DrawOrder.SCATTER -> if(it.scatterData != null){
                            mRenderers.add(ScatterChartRenderer(it as ScatterDataProvider, mAnimator, mViewPortHandler))
                        }
                        CombinedChart.DrawOrder.BUBBLE -> if(it.bubbleData != null){
                            mRenderers.add(BubbleChartRenderer(it as BubbleDataProvider, mAnimator, mViewPortHandler))
                        }
                    }
                }
            }
        }
    }
}
