/*
 * Replaces the candle renderer's highlight drawing so that a selected candle's cross-hair is
 * anchored at its close price. For each highlight it finds the data set and skips any set that
 * cannot be highlighted. It then finds the nearest entry, converts the entry's x and close to
 * pixels through the set's axis transformer, and stores that point on the Highlight. The lines are
 * drawn at that same point.
 */
package com.privovio.laochien.chart.kchart

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet
import com.github.mikephil.charting.renderer.CandleStickChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class CandleHighlightRenderer(
    chart: CandleDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : CandleStickChartRenderer(chart, animator, viewPortHandler) {


    private val TAG = "CandleHighlightRenderer"

    override fun drawHighlighted(c: Canvas?, indices: Array<Highlight>?) {
        val mCandleData = mChart.candleData
        for (high in indices!!) {
            val set: ICandleDataSet? = mCandleData.getDataSetByIndex(high.dataSetIndex)
            if (set == null || !set.isHighlightEnabled) continue
            val xIndex = high.x // get the x-position
            val e = set.getEntryForXValue(xIndex, high.y)
            // Skips a null entry, or one that the X animation has not revealed yet.
            if (!isInBoundsX(e, set)) continue
            // highlight sits on the close price
            val y = e.close * mAnimator.phaseY
            // Close is scaled by phaseY, so the cross-hair follows the candles while they animate
            // in.
            val pix = mChart.getTransformer(set.axisDependency)
                .getPixelForValues(e.x, y)
            // Storing the pixel point puts the marker on the same spot as the lines.
            high.setDraw(
                pix.x.toFloat(),
                pix.y.toFloat()
            )
            // draw the lines
            drawHighlightLines(c, pix.x.toFloat(), pix.y.toFloat(), set)
        }
    }

}
