// Stand-in for MPAndroidChart's LimitLine (not served by the registry): a constant value line with colour, width and label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class LimitLine extends ComponentBase {
    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private int mLineColor = Color.rgb(237, 91, 91);

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }

    public String getLabel() { return mLabel; }

    public float getLineWidth() { return mLineWidth; }

    /** Width in dp. */
    public void setLineWidth(float width) { mLineWidth = Utils.convertDpToPixel(width); }

    public int getLineColor() { return mLineColor; }

    public void setLineColor(int color) { mLineColor = color; }
}
