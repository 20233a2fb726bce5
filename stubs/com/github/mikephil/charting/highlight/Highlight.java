// Stand-in for MPAndroidChart's Highlight (not served by the registry): which entry is highlighted and where it was drawn.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

public class Highlight {
    private float mX = Float.NaN;
    private float mY = Float.NaN;
    private float mXPx;
    private float mYPx;
    private int mDataIndex = -1;
    private int mDataSetIndex;
    private int mStackIndex = -1;
    private YAxis.AxisDependency axis;
    private float mDrawX;
    private float mDrawY;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this(x, Float.NaN, dataSetIndex);
        mStackIndex = stackIndex;
    }

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex, YAxis.AxisDependency axis) {
        this(x, y, dataSetIndex);
        mXPx = xPx;
        mYPx = yPx;
        this.axis = axis;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public float getXPx() { return mXPx; }

    public float getYPx() { return mYPx; }

    /** Index of the data object inside combined data; -1 outside combined charts. */
    public int getDataIndex() { return mDataIndex; }

    public void setDataIndex(int index) { mDataIndex = index; }

    public int getDataSetIndex() { return mDataSetIndex; }

    public int getStackIndex() { return mStackIndex; }

    public YAxis.AxisDependency getAxis() { return axis; }

    public void setDraw(float x, float y) {
        mDrawX = x;
        mDrawY = y;
    }

    public float getDrawX() { return mDrawX; }

    public float getDrawY() { return mDrawY; }

    public boolean equalTo(Highlight h) {
        if (h == null) return false;
        return mDataSetIndex == h.mDataSetIndex && mX == h.mX && mStackIndex == h.mStackIndex && mDataIndex == h.mDataIndex;
    }
}
