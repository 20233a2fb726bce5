// Stand-in for MPAndroidChart's BarLineChartTouchListener (not served by the registry): drag to pan, two fingers to zoom x, tap/drag highlighting; no fling momentum.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

/**
 * Unlike the library's listener, this one handles every touch even when dragging and both scale
 * axes are off, and drag offsets are never mirrored for inverted axes.
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>> {
    private Matrix mMatrix;
    private final Matrix mSavedMatrix = new Matrix();
    private float mStartX;
    private float mStartY;
    private float mSavedXDist = 1f;
    private float mMidX;
    private final float mDragTriggerDist;

    public BarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart,
                                     Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        mMatrix = touchMatrix;
        mDragTriggerDist = dragTriggerDistance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                stopDeceleration();
                mSavedMatrix.set(mMatrix);
                mStartX = event.getX();
                mStartY = event.getY();
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only x zooming is set up here, and only with scale-x on; the library also
                // chooses y or pinch zoom and starts none unless the fingers are over 10 px apart.
                if (event.getPointerCount() >= 2 && mChart.isScaleXEnabled()) {
                    mSavedMatrix.set(mMatrix);
                    mSavedXDist = Math.max(1f, Math.abs(event.getX(0) - event.getX(1)));
                    mMidX = (event.getX(0) + event.getX(1)) / 2f - mChart.getViewPortHandler().contentLeft();
                    mTouchMode = PINCH_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == PINCH_ZOOM && event.getPointerCount() >= 2) {
                    float scale = Math.abs(event.getX(0) - event.getX(1)) / mSavedXDist;
                    mLastGesture = ChartGesture.X_ZOOM;
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postScale(scale, 1f, mMidX, 0f);
                    OnChartGestureListener l = mChart.getOnChartGestureListener();
                    if (l != null) l.onChartScale(event, scale, 1f);
                } else if (mTouchMode == DRAG) {
                    performDrag(event);
                } else if (mTouchMode == NONE && distance(event) > mDragTriggerDist) {
                    if (mChart.isDragEnabled()) {
                        mLastGesture = ChartGesture.DRAG;
                        mTouchMode = DRAG;
                    } else if (mChart.isHighlightPerDragEnabled()) {
                        mLastGesture = ChartGesture.DRAG;
                        Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                        if (h != null && !h.equalTo(mLastHighlighted)) {
                            mLastHighlighted = h;
                            mChart.highlightValue(h, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The library switches to a post-zoom mode here, so the finger still down cannot
                // start a drag.
                if (mTouchMode == PINCH_ZOOM) mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                endAction(event);
                break;
        }
        mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        return true;
    }

    private float distance(MotionEvent e) {
        float dx = e.getX() - mStartX;
        float dy = e.getY() - mStartY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void performDrag(MotionEvent event) {
        mMatrix.set(mSavedMatrix);
        float dX = mChart.isDragXEnabled() ? event.getX() - mStartX : 0f;
        float dY = mChart.isDragYEnabled() ? event.getY() - mStartY : 0f;
        mMatrix.postTranslate(dX, dY);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartTranslate(event, dX, dY);
    }

    /** Panning stops with the finger; there is no fling momentum to stop. */
    public void stopDeceleration() {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartSingleTapped(e);
        if (!mChart.isHighlightPerTapEnabled()) return false;
        performHighlight(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartLongPressed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartDoubleTapped(e);
        if (mChart.isDoubleTapToZoomEnabled() && mChart.getData() != null) {
            mMatrix.postScale(mChart.isScaleXEnabled() ? 1.4f : 1f, mChart.isScaleYEnabled() ? 1.4f : 1f,
                    e.getX() - mChart.getViewPortHandler().contentLeft(), e.getY() - mChart.getViewPortHandler().contentTop());
            mMatrix = mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) l.onChartFling(e1, e2, velocityX, velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
