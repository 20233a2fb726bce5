// Stand-in for MPAndroidChart's BarDataSet (not served by the registry): bar entries with stack size and highlight alpha.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {
    private int mStackSize = 1;
    private int mHighLightAlpha = 120;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
        mHighLightColor = android.graphics.Color.BLACK;
        for (BarEntry e : mValues) {
            if (e.getYVals() != null) mStackSize = Math.max(mStackSize, e.getYVals().length);
        }
    }

    /** Stacked bars span from minus their negative sum to their positive sum. */
    @Override
    protected void calcMinMaxY(BarEntry e) {
        if (e.isStacked()) {
            mYMin = Math.min(mYMin, -e.getNegativeSum());
            mYMax = Math.max(mYMax, e.getPositiveSum());
        } else {
            super.calcMinMaxY(e);
        }
    }

    @Override
    public boolean isStacked() { return mStackSize > 1; }

    @Override
    public int getStackSize() { return mStackSize; }

    @Override
    public int getHighLightAlpha() { return mHighLightAlpha; }

    public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }
}
