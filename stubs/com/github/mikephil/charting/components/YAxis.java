// Stand-in for MPAndroidChart's YAxis (not served by the registry): side, label position, top/bottom label flags, zero line, width limits and 10% head room.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {
    private boolean mDrawBottomYLabelEntry = true;
    private boolean mDrawTopYLabelEntry = true;
    private boolean mInverted = false;
    protected boolean mDrawZeroLine = false;
    protected int mZeroLineColor = Color.GRAY;
    protected float mZeroLineWidth = 1f;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    protected float mMinWidth = 0f;
    protected float mMaxWidth = Float.POSITIVE_INFINITY;
    private final AxisDependency mAxisDependency;

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis() {
        this(AxisDependency.LEFT);
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public YAxisLabelPosition getPosition() { return mPosition; }

    public YAxisLabelPosition getLabelPosition() { return mPosition; }

    public void setPosition(YAxisLabelPosition pos) { mPosition = pos; }

    public boolean isDrawTopYLabelEntryEnabled() { return mDrawTopYLabelEntry; }

    public boolean isDrawBottomYLabelEntryEnabled() { return mDrawBottomYLabelEntry; }

    public void setDrawTopYLabelEntry(boolean enabled) { mDrawTopYLabelEntry = enabled; }

    public boolean isInverted() { return mInverted; }

    public void setInverted(boolean enabled) { mInverted = enabled; }

    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }

    public int getZeroLineColor() { return mZeroLineColor; }

    public void setZeroLineColor(int color) { mZeroLineColor = color; }

    public float getZeroLineWidth() { return mZeroLineWidth; }

    /** Width in dp. */
    public void setZeroLineWidth(float width) { mZeroLineWidth = Utils.convertDpToPixel(width); }

    /** Width limits in dp. */
    public float getMinWidth() { return mMinWidth; }

    public void setMinWidth(float minWidth) { mMinWidth = minWidth; }

    public float getMaxWidth() { return mMaxWidth; }

    public void setMaxWidth(float maxWidth) { mMaxWidth = maxWidth; }

    /** Head room above the data, in percent of the data range. */
    public float getSpaceTop() { return mSpacePercentTop; }

    public void setSpaceTop(float percent) { mSpacePercentTop = percent; }

    public float getSpaceBottom() { return mSpacePercentBottom; }

    public void setSpaceBottom(float percent) { mSpacePercentBottom = percent; }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && mPosition == YAxisLabelPosition.OUTSIDE_CHART;
    }

    /** Width of the longest label plus padding, kept within the min and max widths. */
    public float getRequiredWidthSpace(Paint p) {
        p.setTextSize(mTextSize);
        float width = 0f;
        // Every label is measured and the widest kept, whereas MPAndroidChart measures only the
        // label with the most characters, so with a proportional font this can come out wider.
        for (int i = 0; i < mEntries.length; i++) {
            width = Math.max(width, Utils.calcTextWidth(p, getFormattedLabel(i)));
        }
        width += getXOffset() * 2f;
        float min = mMinWidth > 0f ? Utils.convertDpToPixel(mMinWidth) : 0f;
        float max = mMaxWidth > 0f && mMaxWidth != Float.POSITIVE_INFINITY ? Utils.convertDpToPixel(mMaxWidth) : Float.POSITIVE_INFINITY;
        return Math.max(min, Math.min(width, max));
    }

    /** Adds the top and bottom head room (percent of the range) where no custom bound was set. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        // Unlike MPAndroidChart, which first swaps or adjusts min and max when min exceeds max and
        // a custom bound is set, this stub uses them as given.
        float min = dataMin;
        float max = dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = 2f;
        }
        float minValue = mCustomAxisMin ? mAxisMinimum : min - range / 100f * mSpacePercentBottom;
        float maxValue = mCustomAxisMax ? mAxisMaximum : max + range / 100f * mSpacePercentTop;
        mAxisMinimum = minValue;
        mAxisMaximum = maxValue;
        mAxisRange = Math.abs(maxValue - minValue);
    }
}
