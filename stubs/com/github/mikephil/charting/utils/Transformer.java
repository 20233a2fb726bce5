// Stand-in for MPAndroidChart's Transformer (not served by the registry): maps values to pixels through value -> touch -> offset matrices.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Maps chart values to pixels by chaining the value matrix, the view port's touch matrix and the
 * offset matrix, building the chain anew on each call; both prepare methods must run after the
 * content rectangle is set.
 */
public class Transformer {
    protected Matrix mMatrixValueToPx = new Matrix();
    protected Matrix mMatrixOffset = new Matrix();
    protected ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX == 0f ? 0f : mViewPortHandler.contentWidth() / deltaX;
        float scaleY = deltaY == 0f ? 0f : mViewPortHandler.contentHeight() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
        mMatrixValueToPx.postTranslate(0f, mViewPortHandler.contentHeight());
    }

    public void prepareMatrixOffset(boolean inverted) {
        mMatrixOffset.reset();
        if (inverted) {
            mMatrixOffset.postScale(1f, -1f);
            mMatrixOffset.postTranslate(0f, mViewPortHandler.contentHeight());
        }
        mMatrixOffset.postTranslate(mViewPortHandler.offsetLeft(), mViewPortHandler.offsetTop());
    }

    private Matrix valueToPixelMatrix() {
        Matrix m = new Matrix(mMatrixValueToPx);
        m.postConcat(mViewPortHandler.getMatrixTouch());
        m.postConcat(mMatrixOffset);
        return m;
    }

    public void pointValuesToPixel(float[] pts) {
        valueToPixelMatrix().mapPoints(pts);
    }

    public void pathValueToPixel(Path path) {
        path.transform(valueToPixelMatrix());
    }

    public void rectValueToPixel(RectF r) {
        valueToPixelMatrix().mapRect(r);
    }

    public void pixelsToValue(float[] pixels) {
        Matrix inverse = new Matrix();
        valueToPixelMatrix().invert(inverse);
        inverse.mapPoints(pixels);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = new float[]{x, y};
        pointValuesToPixel(pts);
        return new MPPointD(pts[0], pts[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        float[] pts = new float[]{x, y};
        pixelsToValue(pts);
        return new MPPointD(pts[0], pts[1]);
    }
}
