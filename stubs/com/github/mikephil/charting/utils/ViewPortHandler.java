// Stand-in for MPAndroidChart's ViewPortHandler (not served by the registry): the content rectangle and the touch matrix (zoom/pan in content pixels), kept inside the scale limits.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds the chart size, the content rectangle inset by the offsets, and the touch matrix of zoom
 * and pan, which refresh and the scale setters clamp so zoomed content always covers the content
 * rectangle; bounds checks allow one pixel of slack.
 */
public class ViewPortHandler {
    protected final Matrix mMatrixTouch = new Matrix();
    protected RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private final float[] mValues = new float[9];

    public void setChartDimens(float width, float height) {
        float left = offsetLeft(), top = offsetTop(), right = offsetRight(), bottom = offsetBottom();
        mChartWidth = width;
        mChartHeight = height;
        restrainViewPort(left, top, right, bottom);
    }

    public boolean hasChartDimens() { return mChartWidth > 0 && mChartHeight > 0; }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public float offsetLeft() { return mContentRect.left; }

    public float offsetRight() { return mChartWidth - mContentRect.right; }

    public float offsetTop() { return mContentRect.top; }

    public float offsetBottom() { return mChartHeight - mContentRect.bottom; }

    public float contentTop() { return mContentRect.top; }

    public float contentLeft() { return mContentRect.left; }

    public float contentRight() { return mContentRect.right; }

    public float contentBottom() { return mContentRect.bottom; }

    public float contentWidth() { return mContentRect.width(); }

    public float contentHeight() { return mContentRect.height(); }

    public RectF getContentRect() { return mContentRect; }

    public MPPointF getContentCenter() { return new MPPointF(mContentRect.centerX(), mContentRect.centerY()); }

    public float getChartHeight() { return mChartHeight; }

    public float getChartWidth() { return mChartWidth; }

    public Matrix getMatrixTouch() { return mMatrixTouch; }

    public float getScaleX() { return mScaleX; }

    public float getScaleY() { return mScaleY; }

    /** Copies the given matrix into the touch matrix, clamps it and optionally redraws the chart. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (newMatrix != mMatrixTouch) mMatrixTouch.set(newMatrix);
        limitTransAndScale(mMatrixTouch);
        if (invalidate) chart.invalidate();
        if (newMatrix != mMatrixTouch) newMatrix.set(mMatrixTouch);
        return newMatrix;
    }

    /** The touch matrix works on content pixels, so translation stays between -(size*(scale-1)) and 0. */
    public void limitTransAndScale(Matrix matrix) {
        matrix.getValues(mValues);
        mScaleX = Math.min(Math.max(mMinScaleX, mValues[Matrix.MSCALE_X]), mMaxScaleX);
        mScaleY = Math.max(1f, mValues[Matrix.MSCALE_Y]);
        float maxTransX = -contentWidth() * (mScaleX - 1f);
        float maxTransY = -contentHeight() * (mScaleY - 1f);
        mValues[Matrix.MSCALE_X] = mScaleX;
        mValues[Matrix.MSCALE_Y] = mScaleY;
        // Translation stays within [-(width*(scale-1)), 0], e.g. -400..0 for width 400 at scale 2;
        // MPAndroidChart widens both ends by drag offsets this stub lacks.
        mValues[Matrix.MTRANS_X] = Math.min(Math.max(mValues[Matrix.MTRANS_X], maxTransX), 0f);
        mValues[Matrix.MTRANS_Y] = Math.min(Math.max(mValues[Matrix.MTRANS_Y], maxTransY), 0f);
        matrix.setValues(mValues);
    }

    public void setMinimumScaleX(float xScale) {
        mMinScaleX = Math.max(1f, xScale);
        limitTransAndScale(mMatrixTouch);
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale == 0f ? Float.MAX_VALUE : xScale;
        limitTransAndScale(mMatrixTouch);
    }

    public boolean isInBoundsX(float x) { return isInBoundsLeft(x) && isInBoundsRight(x); }

    public boolean isInBoundsY(float y) { return y >= mContentRect.top - 1f && y <= mContentRect.bottom + 1f; }

    public boolean isInBounds(float x, float y) { return isInBoundsX(x) && isInBoundsY(y); }

    public boolean isInBoundsLeft(float x) { return mContentRect.left <= x + 1f; }

    public boolean isInBoundsRight(float x) { return mContentRect.right >= x - 1f; }
}
