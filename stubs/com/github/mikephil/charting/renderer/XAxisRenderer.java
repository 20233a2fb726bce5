// Stand-in for MPAndroidChart's XAxisRenderer (not served by the registry): x labels above/below the content through the axis formatter, vertical grid and limit lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Maps the x axis entries to pixel columns through the transformer and draws their formatted
 * labels, vertical grid lines, the axis line on the chosen side and limit lines; computeAxis must
 * run first so entries and label sizes match the visible range.
 */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setColor(android.graphics.Color.BLACK);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    /** Labels follow the visible x range when zoomed or panned; the label size is measured afterwards. */
    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        if (mViewPortHandler.contentWidth() > 10 && mViewPortHandler.getScaleX() > 1f) {
            min = (float) mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop()).x;
            max = (float) mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop()).x;
        }
        computeAxisValues(min, max);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        String longest = "";
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            String label = mXAxis.getFormattedLabel(i);
            if (label.length() > longest.length()) longest = label;
        }
        // Only the unrotated label width and height are stored; MPAndroidChart also stores the
        // size at the rotation angle, so rotated labels take no extra layout space here.
        mXAxis.mLabelWidth = Utils.calcTextWidth(mAxisLabelPaint, longest);
        mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        float yoffset = mXAxis.getYOffset();
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, mViewPortHandler.contentTop() - yoffset, new MPPointF(0.5f, 1f));
                break;
            case TOP_INSIDE:
                drawLabels(c, mViewPortHandler.contentTop() + yoffset + mXAxis.mLabelHeight, new MPPointF(0.5f, 1f));
                break;
            case BOTTOM:
                drawLabels(c, mViewPortHandler.contentBottom() + yoffset, new MPPointF(0.5f, 0f));
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, mViewPortHandler.contentBottom() - yoffset - mXAxis.mLabelHeight, new MPPointF(0.5f, 0f));
                break;
            case BOTH_SIDED:
                drawLabels(c, mViewPortHandler.contentTop() - yoffset, new MPPointF(0.5f, 1f));
                drawLabels(c, mViewPortHandler.contentBottom() + yoffset, new MPPointF(0.5f, 0f));
                break;
        }
    }

    /** Each entry inside the content's x bounds, formatted, with the first and last kept off the edges when asked. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float angle = mXAxis.getLabelRotationAngle();
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) positions[i] = mXAxis.mEntries[i / 2];
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < positions.length; i += 2) {
            float x = positions[i];
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            String label = mXAxis.getValueFormatter().getAxisLabel(mXAxis.mEntries[i / 2], mXAxis);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                if (i / 2 == mXAxis.mEntryCount - 1 && mXAxis.mEntryCount > 1) {
                    if (width > mViewPortHandler.offsetRight() * 2 && x + width > mViewPortHandler.getChartWidth()) x -= width / 2;
                } else if (i == 0) {
                    x += width / 2;
                }
            }
            drawLabel(c, label, x, pos, anchor, angle);
        }
    }

    /** Draws the text so that the anchor point (fractions of its width and height) lands on (x, y). */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Paint.Align originalAlign = mAxisLabelPaint.getTextAlign();
        mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float width = mAxisLabelPaint.measureText(formattedLabel);
        float height = fm.descent - fm.ascent;
        int save = c.save();
        if (angleDegrees != 0f) c.rotate(angleDegrees, x, y);
        c.drawText(formattedLabel, x - width * anchor.x, y - height * anchor.y - fm.ascent, mAxisLabelPaint);
        c.restoreToCount(save);
        mAxisLabelPaint.setTextAlign(originalAlign);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxis.XAxisPosition p = mXAxis.getPosition();
        if (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.TOP_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTTOM_INSIDE || p == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
        int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        float[] positions = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < positions.length; i += 2) positions[i] = mXAxis.mEntries[i / 2];
        mTrans.pointValuesToPixel(positions);
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        for (int i = 0; i < positions.length; i += 2) {
            c.drawLine(positions[i], mViewPortHandler.contentBottom(), positions[i], mViewPortHandler.contentTop(), mGridPaint);
        }
        c.restoreToCount(save);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mXAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float[] pts = new float[]{l.getLimit(), 0f};
            mTrans.pointValuesToPixel(pts);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            // Unlike MPAndroidChart, no label is drawn, the line's dash effect is not applied and
            // the line is not clipped to the content.
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
        }
    }
}
