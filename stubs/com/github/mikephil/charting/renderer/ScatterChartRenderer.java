// Stand-in for MPAndroidChart's ScatterChartRenderer (not served by the registry): draws each visible entry as a small square; this app never gives it data.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each visible set's entries within the x bounds as filled squares 6 dp wide, coloured per
 * entry; MPAndroidChart draws the set's chosen shape at its shape size and draws highlight lines,
 * both of which this stub ignores.
 */
public class ScatterChartRenderer extends LineScatterCandleRadarRenderer {
    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) return;
        float size = Utils.convertDpToPixel(3f);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (!mViewPortHandler.isInBounds(pt[0], pt[1])) continue;
                mRenderPaint.setColor(set.getColor(j));
                c.drawRect(pt[0] - size, pt[1] - size, pt[0] + size, pt[1] + size, mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) return;
        for (IScatterDataSet set : data.getDataSets()) drawEntryValues(c, mChart, set);
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
