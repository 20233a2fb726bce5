// Stand-in for MPAndroidChart's CandleEntry (not served by the registry): high/low/open/close at one x; y is the middle of high and low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private float mShadowHigh;
    private float mShadowLow;
    private float mOpen;
    private float mClose;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        this(x, shadowH, shadowL, open, close, null);
    }

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close, Object data) {
        super(x, (shadowH + shadowL) / 2f, data);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
        mOpen = open;
        mClose = close;
    }

    public float getHigh() { return mShadowHigh; }

    public float getLow() { return mShadowLow; }

    public float getOpen() { return mOpen; }

    public float getClose() { return mClose; }
}
