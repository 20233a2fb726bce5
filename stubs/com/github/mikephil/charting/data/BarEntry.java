// Stand-in for MPAndroidChart's BarEntry (not served by the registry): a bar value, optionally stacked with per-part ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {
    private float[] mYVals;
    private Range[] mRanges;
    private float mNegativeSum;
    private float mPositiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
        calcRanges();
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) for (float v : vals) s += v;
        return s;
    }

    /** Positive parts stack upward from 0, negative parts downward; mNegativeSum holds the magnitude. */
    private void calcRanges() {
        if (mYVals == null) return;
        mRanges = new Range[mYVals.length];
        float neg = 0f, pos = 0f;
        for (int i = 0; i < mYVals.length; i++) {
            float v = mYVals[i];
            if (v < 0) {
                // For {-2, -3} this yields (0, -2) then (-2, -5), the part nearest zero first with
                // from above to; MPAndroidChart yields (-5, -3) then (-3, 0).
                mRanges[i] = new Range(-neg, -neg + v);
                neg -= v;
            } else {
                mRanges[i] = new Range(pos, pos + v);
                pos += v;
            }
        }
        mNegativeSum = neg;
        mPositiveSum = pos;
    }

    public float[] getYVals() { return mYVals; }

    public boolean isStacked() { return mYVals != null; }

    public Range[] getRanges() { return mRanges; }

    public float getNegativeSum() { return mNegativeSum; }

    public float getPositiveSum() { return mPositiveSum; }
}
