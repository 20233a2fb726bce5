// Stand-in for MPAndroidChart's LineChartRenderer (not served by the registry): straight or stepped lines, area fill, circles, values and highlight lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends LineRadarRenderer {
    protected LineDataProvider mChart;
    /** The canvas dashed lines are drawn on; this stand-in draws them straight onto the chart canvas. */
    protected Canvas mBitmapCanvas;
    protected Path mGenerateFilledPathBuffer = new Path();
    private final Path mLinePath = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        mBitmapCanvas = c;
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        // Every mode goes through drawLinear here, so cubic and horizontal bezier sets are drawn
        // as straight segments, unlike MPAndroidChart, which draws curves for those modes.
        drawLinear(c, dataSet);
        mRenderPaint.setPathEffect(null);
    }

    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        boolean stepped = dataSet.getMode() == LineDataSet.Mode.STEPPED;
        float phaseY = mAnimator.getPhaseY();
        mXBounds.set(mChart, dataSet);
        mLinePath.reset();
        Entry prev = null;
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            Entry e = dataSet.getEntryForIndex(j);
            if (prev == null) mLinePath.moveTo(e.getX(), e.getY() * phaseY);
            else {
                if (stepped) mLinePath.lineTo(e.getX(), prev.getY() * phaseY);
                mLinePath.lineTo(e.getX(), e.getY() * phaseY);
            }
            prev = e;
        }
        trans.pathValueToPixel(mLinePath);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        // The whole line takes one colour, whereas MPAndroidChart colours each segment from the
        // set's colour list when the list holds more than one colour.
        mRenderPaint.setColor(dataSet.getColor());
        mBitmapCanvas.drawPath(mLinePath, mRenderPaint);
        mRenderPaint.setPathEffect(null);
        if (dataSet.isDrawFilledEnabled()) drawLinearFill(c, dataSet, trans, mXBounds);
    }

    /** Fills between the line and the bottom of the axis range. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        Path filled = mGenerateFilledPathBuffer;
        filled.reset();
        // The fill always ends at the axis minimum; MPAndroidChart asks the set's fill formatter
        // for the fill line position instead.
        float fillMin = mChart.getAxis(dataSet.getAxisDependency()).getAxisMinimum();
        float phaseY = mAnimator.getPhaseY();
        Entry first = dataSet.getEntryForIndex(bounds.min);
        Entry last = first;
        filled.moveTo(first.getX(), fillMin);
        for (int j = bounds.min; j <= bounds.min + bounds.range; j++) {
            last = dataSet.getEntryForIndex(j);
            filled.lineTo(last.getX(), last.getY() * phaseY);
        }
        filled.lineTo(last.getX(), fillMin);
        filled.close();
        trans.pathValueToPixel(filled);
        if (dataSet.getFillDrawable() != null) drawFilledPath(c, filled, dataSet.getFillDrawable());
        else drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (ILineDataSet set : lineData.getDataSets()) drawEntryValues(c, mChart, set);
    }

    /** Circles (with holes) on the visible points of sets that draw circles. */
    @Override
    public void drawExtras(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            float radius = set.getCircleRadius();
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                float[] pt = new float[]{e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (!mViewPortHandler.isInBounds(pt[0], pt[1])) continue;
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(pt[0], pt[1], radius, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    // The hole radius is half the circle radius here, whereas MPAndroidChart uses
                    // the set's own circle hole radius.
                    c.drawCircle(pt[0], pt[1], radius / 2f, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) return;
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = lineData.getEntryForHighlight(high);
            if (!isInBoundsX(e, set)) continue;
            MPPointD pix = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
