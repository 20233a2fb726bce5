// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleRenderer (not served by the registry): the visible entry index range of a data set, and value-label drawing.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** False for a missing entry or one past the part of the set revealed by the x phase. */
    @SuppressWarnings("unchecked")
    protected boolean isInBoundsX(Entry e, IBarLineScatterCandleBubbleDataSet set) {
        if (e == null) return false;
        float index = set.getEntryIndex(e);
        return index >= 0 && index < set.getEntryCount() * mAnimator.getPhaseX();
    }

    /** Draws each entry's formatted y above its point, for sets that show values. */
    @SuppressWarnings("unchecked")
    protected void drawEntryValues(Canvas c, BarLineScatterCandleBubbleDataProvider chart, IBarLineScatterCandleBubbleDataSet set) {
        if (!set.isDrawValuesEnabled() || !set.isVisible() || set.getEntryCount() == 0) return;
        Transformer trans = chart.getTransformer(set.getAxisDependency());
        mXBounds.set(chart, set);
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        for (int i = mXBounds.min; i <= mXBounds.min + mXBounds.range; i++) {
            Entry e = set.getEntryForIndex(i);
            float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
            trans.pointValuesToPixel(pt);
            if (!mViewPortHandler.isInBounds(pt[0], pt[1])) continue;
            c.drawText(set.getValueFormatter().getPointLabel(e), pt[0], pt[1] - mValuePaint.getTextSize() / 2f, mValuePaint);
        }
    }

    /** Indices of the first and last entries inside the visible x range; range is max - min scaled by the x phase. */
    public class XBounds {
        public int min;
        public int max;
        public int range;

        @SuppressWarnings("unchecked")
        public void set(BarLineScatterCandleBubbleDataProvider chart, IBarLineScatterCandleBubbleDataSet dataSet) {
            IDataSet<Entry> set = dataSet;
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = set.getEntryCount();
            min = 0;
            max = count - 1;
            for (int i = 0; i < count; i++) {
                if (set.getEntryForIndex(i).getX() >= low) {
                    min = Math.max(0, i - 1);
                    break;
                }
            }
            for (int i = count - 1; i >= 0; i--) {
                if (set.getEntryForIndex(i).getX() <= high) {
                    max = Math.min(count - 1, i + 1);
                    break;
                }
            }
            if (max < min) max = min;
            range = (int) ((max - min) * mAnimator.getPhaseX());
        }
    }
}
