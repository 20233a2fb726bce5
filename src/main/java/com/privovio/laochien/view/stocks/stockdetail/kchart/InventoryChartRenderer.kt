/*
 * Builds the sub-renderers of a combined chart in the chart's draw order. Bars are drawn by
 * CustomBarChartRenderer, while bubble, line, candle and scatter data keep the library's stock
 * renderers. Each call of createRenderers rebuilds mRenderers from whatever data sets the chart
 * holds at that moment.
 */
package com.privovio.laochien.view.stocks.stockdetail.kchart

import com.privovio.laochien.chart.CustomBarChartRenderer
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

//長條圖改用自訂的 CustomBarChartRenderer 繪製
class InventoryChartRenderer : CombinedChartRenderer {

    constructor(chart: CombinedChart, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : super(chart, animator, viewPortHandler)

    override fun createRenderers() {
        // Clearing first keeps repeated calls from stacking duplicate renderers.
        mRenderers.clear()

        // mChart is a weak reference, so if the chart has already been collected the list stays
        // empty.
        val chart = mChart.get() as CombinedChart? ?: return

        // Renderers are drawn in list order, so types later in drawOrder paint over earlier ones.
        for (order in chart.drawOrder) {

            // The draw order comes from a Java array, so null entries are skipped.
            if (order == null)
                continue

            // A type whose data is null gets no renderer, so a missing series is left out rather
            // than drawn empty.
            when (order) {
                CombinedChart.DrawOrder.BAR ->
                    if (chart.barData != null)
                        // The cast holds because CombinedChart implements every data provider
                        // interface used here. The trailing 2f is passed to CustomBarChartRenderer
                        // as it stands.
                        mRenderers.add(CustomBarChartRenderer(chart as BarDataProvider, mAnimator, mViewPortHandler, 2f))
                CombinedChart.DrawOrder.BUBBLE ->
                    if (chart.bubbleData != null) mRenderers.add(BubbleChartRenderer(chart as BubbleDataProvider, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.LINE ->
                    if (chart.lineData != null) mRenderers.add(LineChartRenderer(chart as LineDataProvider, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.CANDLE ->
                    if (chart.candleData != null) mRenderers.add(CandleStickChartRenderer(chart as CandleDataProvider, mAnimator, mViewPortHandler))
                CombinedChart.DrawOrder.SCATTER ->
                    if (chart.scatterData != null) mRenderers.add(ScatterChartRenderer(chart as ScatterDataProvider, mAnimator, mViewPortHandler))
            }
        }
    }

}
