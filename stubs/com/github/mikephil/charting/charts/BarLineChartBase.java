// Stand-in for MPAndroidChart's BarLineChartBase (not served by the registry): x/y charts with two y axes, axis renderers, drag/zoom flags, visible range and nearest-entry highlighting.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    protected boolean mAutoScaleMinMaxEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    private boolean mDragXEnabled = true;
    private boolean mDragYEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected Paint mGridBackgroundPaint;
    protected float mMinOffset = 15f;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    private float[] mViewPortOffsets = null;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(android.graphics.Color.rgb(240, 240, 240));
    }

    /** Axes, grid, data, highlights, labels, values and markers, in that order; data is clipped to the content. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mRenderer == null) return;
        if (mAutoScaleMinMaxEnabled) {
            autoScale();
        } else {
            // Axis ranges and offsets are recomputed from the data on every draw here; the library
            // does this in notifyDataSetChanged and, per draw, only when auto-scaling.
            calcMinMax();
            calculateOffsets();
        }
        if (mAxisLeft.isEnabled()) mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, mAxisLeft.isInverted());
        if (mAxisRight.isEnabled()) mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, mAxisRight.isInverted());
        if (mXAxis.isEnabled()) mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        if (mDrawGridBackground) canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        // Limit lines, like grid lines, are always drawn under the data here; the library draws
        // limit lines over the data unless told to put them behind, and can draw grid lines over
        // it.
        mXAxisRenderer.renderLimitLines(canvas);
        mAxisRendererLeft.renderLimitLines(canvas);
        mAxisRendererRight.renderLimitLines(canvas);
        int clipRestoreCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        canvas.restoreToCount(clipRestoreCount);
        mRenderer.drawExtras(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        mRenderer.drawValues(canvas);
        drawMarkers(canvas);
    }

    /** Fits the y axes to the entries inside the visible x range. */
    protected void autoScale() {
        mData.calcMinMaxY(getLowestVisibleX(), getHighestVisibleX());
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        if (mAxisLeft.isEnabled()) mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        if (mAxisRight.isEnabled()) mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
        calculateOffsets();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        if (mRenderer != null) mRenderer.initBuffers();
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, mAxisLeft.isInverted());
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, mAxisRight.isInverted());
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        calculateOffsets();
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Room for the y labels left and right and the x labels above or below, plus the extra offsets, at least the minimum offset. */
    @Override
    protected void calculateOffsets() {
        if (mViewPortOffsets != null) {
            mViewPortHandler.restrainViewPort(mViewPortOffsets[0], mViewPortOffsets[1], mViewPortOffsets[2], mViewPortOffsets[3]);
            prepareOffsetMatrix();
            prepareValuePxMatrix();
            return;
        }
        float left = getExtraLeftOffset(), right = getExtraRightOffset(), top = getExtraTopOffset(), bottom = getExtraBottomOffset();
        if (mAxisLeft.needsOffset()) left += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
        if (mAxisRight.needsOffset()) right += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            // Labels take their plain height here, not their rotated height as in the library, and
            // no room is kept for a legend, which the library adds at this step.
            float xLabelHeight = mXAxis.mLabelHeight + mXAxis.getYOffset();
            XAxis.XAxisPosition p = mXAxis.getPosition();
            if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED) bottom += xLabelHeight;
            if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED) top += xLabelHeight;
        }
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top), Math.max(minOffset, right), Math.max(minOffset, bottom));
        prepareOffsetMatrix();
        prepareValuePxMatrix();
    }

    protected void prepareValuePxMatrix() {
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
    }

    protected void prepareOffsetMatrix() {
        mRightAxisTransformer.prepareMatrixOffset(mAxisRight.isInverted());
        mLeftAxisTransformer.prepareMatrixOffset(mAxisLeft.isInverted());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (mChartTouchListener == null || mData == null) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    /** The nearest entry by x pixel distance among highlightable sets, within the max highlight distance. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        List<BarLineScatterCandleBubbleData> parts = new ArrayList<>();
        if (mData instanceof CombinedData) parts.addAll(((CombinedData) mData).getAllData());
        else parts.add(mData);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int d = 0; d < parts.size(); d++) {
            BarLineScatterCandleBubbleData part = parts.get(d);
            for (int i = 0; i < part.getDataSetCount(); i++) {
                IBarLineScatterCandleBubbleDataSet set = (IBarLineScatterCandleBubbleDataSet) part.getDataSetByIndex(i);
                if (!set.isHighlightEnabled() || set.getEntryCount() == 0) continue;
                Transformer trans = getTransformer(set.getAxisDependency());
                float xValue = (float) trans.getValuesByTouchPoint(x, y).x;
                // Only one entry per set is looked at, where the library considers every entry
                // that shares this x value.
                Entry e = set.getEntryForXValue(xValue, Float.NaN);
                if (e == null) continue;
                MPPointD pix = trans.getPixelForValues(e.getX(), e.getY());
                // The library's default highlighter measures the straight-line distance in both
                // directions rather than this horizontal gap alone.
                float distance = Math.abs((float) pix.x - x);
                if (distance < bestDistance && distance <= getMaxHighlightDistance()) {
                    bestDistance = distance;
                    // No stack index is set, so on a stacked bar no single segment is chosen; the
                    // library's bar highlighter picks the touched one.
                    best = new Highlight(e.getX(), e.getY(), (float) pix.x, (float) pix.y, i, set.getAxisDependency());
                    if (mData instanceof CombinedData) best.setDataIndex(d);
                }
            }
        }
        return best;
    }

    public Entry getEntryByTouchPoint(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        return h == null ? null : mData.getEntryForHighlight(h);
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        return getAxis(axis).isInverted();
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    public XAxisRenderer getXAxisRenderer() { return mXAxisRenderer; }

    public YAxisRenderer getRendererLeftYAxis() { return mAxisRendererLeft; }

    public void setRendererLeftYAxis(YAxisRenderer renderer) { mAxisRendererLeft = renderer; }

    public YAxisRenderer getRendererRightYAxis() { return mAxisRendererRight; }

    public void setRendererRightYAxis(YAxisRenderer renderer) { mAxisRendererRight = renderer; }

    @Override
    public float getLowestVisibleX() {
        MPPointD p = getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
        return Math.max(mXAxis.mAxisMinimum, (float) p.x);
    }

    @Override
    public float getHighestVisibleX() {
        MPPointD p = getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
        return Math.min(mXAxis.mAxisMaximum, (float) p.x);
    }

    public float getVisibleXRange() { return Math.abs(getHighestVisibleX() - getLowestVisibleX()); }

    /** Zooming out stops when this many x units are visible. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mViewPortHandler.setMinimumScaleX(mXAxis.mAxisRange / maxXRange);
    }

    /** Zooming in stops when this many x units are visible. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mViewPortHandler.setMaximumScaleX(mXAxis.mAxisRange / minXRange);
    }

    /** Pans so that xValue sits on the content's left edge (as far as the pan limits allow). */
    public void moveViewToX(float xValue) {
        float[] pts = new float[]{xValue, 0f};
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        android.graphics.Matrix m = new android.graphics.Matrix(mViewPortHandler.getMatrixTouch());
        m.postTranslate(mViewPortHandler.contentLeft() - pts[0], 0f);
        // Runs at once; the library posts the move as a job and holds it until the chart has its
        // size, so there a call before layout still takes effect later.
        mViewPortHandler.refresh(m, this, true);
    }

    /** The zoom of the content along x, not the view's own scale. */
    @Override
    public float getScaleX() { return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleX(); }

    @Override
    public float getScaleY() { return mViewPortHandler == null ? 1f : mViewPortHandler.getScaleY(); }

    @Override
    public float getYChartMax() { return Math.max(mAxisLeft.mAxisMaximum, mAxisRight.mAxisMaximum); }

    @Override
    public float getYChartMin() { return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum); }

    public void setDragEnabled(boolean enabled) {
        mDragXEnabled = enabled;
        mDragYEnabled = enabled;
    }

    public boolean isDragEnabled() { return mDragXEnabled || mDragYEnabled; }

    public void setDragXEnabled(boolean enabled) { mDragXEnabled = enabled; }

    public boolean isDragXEnabled() { return mDragXEnabled; }

    public void setDragYEnabled(boolean enabled) { mDragYEnabled = enabled; }

    public boolean isDragYEnabled() { return mDragYEnabled; }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public boolean isScaleEnabled() { return mScaleXEnabled || mScaleYEnabled; }

    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }

    public boolean isScaleXEnabled() { return mScaleXEnabled; }

    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    public boolean isScaleYEnabled() { return mScaleYEnabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }

    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setAutoScaleMinMaxEnabled(boolean enabled) { mAutoScaleMinMaxEnabled = enabled; }

    public boolean isAutoScaleMinMaxEnabled() { return mAutoScaleMinMaxEnabled; }

    /** Fixed content offsets in pixels, used instead of the computed ones. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[]{left, top, right, bottom};
        calculateOffsets();
        invalidate();
    }

    /** Minimum offset in dp. */
    public void setMinOffset(float minOffset) { mMinOffset = minOffset; }

    public float getMinOffset() { return mMinOffset; }
}
