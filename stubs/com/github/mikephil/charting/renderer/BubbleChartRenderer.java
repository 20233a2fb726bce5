// Stand-in for MPAndroidChart's BubbleChartRenderer (not served by the registry): draws each visible entry as a small circle; this app never gives it data.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BubbleChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected BubbleDataProvider mChart;

    public BubbleChartRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) return;
        // Every bubble gets a fixed 3dp radius here; MPAndroidChart scales each bubble by the
        // entry's size against the set's largest size.
        float size = Utils.convertDpToPixel(3f);
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBubbleDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (!mViewPortHandler.isInBounds(pt[0], pt[1])) continue;
                mRenderPaint.setColor(set.getColor(j));
                c.drawCircle(pt[0], pt[1], size, mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) return;
        for (IBubbleDataSet set : data.getDataSets()) drawEntryValues(c, mChart, set);
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    /**
     * Empty in this stub, while MPAndroidChart draws a ring around each highlighted bubble.
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
