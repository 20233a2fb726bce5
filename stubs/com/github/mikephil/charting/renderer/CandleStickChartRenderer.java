// Stand-in for MPAndroidChart's CandleStickChartRenderer (not served by the registry): shadow line and open/close body per candle, coloured by direction.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CandleStickChartRenderer extends LineScatterCandleRadarRenderer {
    protected CandleDataProvider mChart;

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) return;
        for (ICandleDataSet set : candleData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, ICandleDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        float barSpace = dataSet.getBarSpace();
        mXBounds.set(mChart, dataSet);
        mRenderPaint.setStrokeWidth(dataSet.getShadowWidth());
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            CandleEntry e = dataSet.getEntryForIndex(j);
            float open = e.getOpen(), close = e.getClose();
            int color;
            Paint.Style style;
            if (open > close) {
                // The set colours are used as given here; MPAndroidChart falls back to the set's
                // per-entry colour when the decreasing, increasing, neutral or shadow colour is
                // left unset.
                color = dataSet.getDecreasingColor();
                style = dataSet.getDecreasingPaintStyle();
            } else if (open < close) {
                color = dataSet.getIncreasingColor();
                style = dataSet.getIncreasingPaintStyle();
            } else {
                color = dataSet.getNeutralColor();
                style = Paint.Style.STROKE;
            }
            float[] shadow = new float[]{e.getX(), e.getHigh() * phaseY, e.getX(), e.getLow() * phaseY};
            // This stub always draws a body and ignores the set's show-candle-bar flag, which in
            // MPAndroidChart swaps bodies for open and close ticks.
            float[] body = new float[]{e.getX() - 0.5f + barSpace, Math.max(open, close) * phaseY, e.getX() + 0.5f - barSpace, Math.min(open, close) * phaseY};
            trans.pointValuesToPixel(shadow);
            trans.pointValuesToPixel(body);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(dataSet.getShadowColorSameAsCandle() ? color : dataSet.getShadowColor());
            c.drawLine(shadow[0], shadow[1], shadow[2], shadow[3], mRenderPaint);
            mRenderPaint.setColor(color);
            mRenderPaint.setStyle(style);
            if (open == close) c.drawLine(body[0], body[1], body[2], body[1], mRenderPaint);
            else c.drawRect(body[0], body[1], body[2], body[3], mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) return;
        // Labels sit above the entry's y here, not above the candle's high as in MPAndroidChart.
        for (ICandleDataSet set : candleData.getDataSets()) drawEntryValues(c, mChart, set);
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /** Highlight lines cross at the candle's middle (halfway between high and low). */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        CandleData candleData = mChart.getCandleData();
        if (candleData == null) return;
        for (Highlight high : indices) {
            ICandleDataSet set = candleData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            CandleEntry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) continue;
            float y = (e.getLow() + e.getHigh()) / 2f * mAnimator.getPhaseY();
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), y);
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
