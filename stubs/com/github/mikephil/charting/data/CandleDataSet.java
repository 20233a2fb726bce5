// Stand-in for MPAndroidChart's CandleDataSet (not served by the registry): candle entries with rising/falling/neutral colours and styles.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class CandleDataSet extends LineScatterCandleRadarDataSet<CandleEntry> implements ICandleDataSet {
    private float mShadowWidth = Utils.convertDpToPixel(3f);
    private float mBarSpace = 0.1f;
    private boolean mShadowColorSameAsCandle = false;
    protected Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    protected Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    /**
     * These fixed colours differ from MPAndroidChart, which starts the neutral, increasing,
     * decreasing and shadow colours at ColorTemplate.COLOR_SKIP so that its renderer falls back to
     * the data set colour.
     */
    protected int mNeutralColor = android.graphics.Color.GRAY;
    protected int mIncreasingColor = android.graphics.Color.GREEN;
    protected int mDecreasingColor = android.graphics.Color.RED;
    protected int mShadowColor = android.graphics.Color.DKGRAY;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    /** Candles reach from their low to their high. */
    @Override
    protected void calcMinMaxY(CandleEntry e) {
        mYMin = Math.min(mYMin, e.getLow());
        mYMax = Math.max(mYMax, e.getHigh());
    }

    @Override
    public float getBarSpace() { return mBarSpace; }

    public void setBarSpace(float space) { mBarSpace = Math.max(0f, Math.min(0.45f, space)); }

    /** Width in dp. */
    public void setShadowWidth(float width) { mShadowWidth = Utils.convertDpToPixel(width); }

    @Override
    public float getShadowWidth() { return mShadowWidth; }

    public void setIncreasingColor(int color) { mIncreasingColor = color; }

    @Override
    public int getIncreasingColor() { return mIncreasingColor; }

    public void setDecreasingColor(int color) { mDecreasingColor = color; }

    @Override
    public int getDecreasingColor() { return mDecreasingColor; }

    public void setNeutralColor(int color) { mNeutralColor = color; }

    @Override
    public int getNeutralColor() { return mNeutralColor; }

    public void setIncreasingPaintStyle(Paint.Style style) { mIncreasingPaintStyle = style; }

    @Override
    public Paint.Style getIncreasingPaintStyle() { return mIncreasingPaintStyle; }

    public void setDecreasingPaintStyle(Paint.Style style) { mDecreasingPaintStyle = style; }

    @Override
    public Paint.Style getDecreasingPaintStyle() { return mDecreasingPaintStyle; }

    public void setShadowColor(int color) { mShadowColor = color; }

    @Override
    public int getShadowColor() { return mShadowColor; }

    public void setShadowColorSameAsCandle(boolean same) { mShadowColorSameAsCandle = same; }

    @Override
    public boolean getShadowColorSameAsCandle() { return mShadowColorSameAsCandle; }
}
