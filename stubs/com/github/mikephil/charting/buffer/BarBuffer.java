// Stand-in for MPAndroidChart's BarBuffer (not served by the registry): left/top/right/bottom value rectangles of a bar set, four floats per bar.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public final float[] buffer;
    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mDataSetIndex = 0;
    protected boolean mInverted = false;
    protected float mBarWidth = 1f;

    public BarBuffer(int size, int dataSetCount, boolean containsStacks) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void setDataSet(int index) { mDataSetIndex = index; }

    public void setInverted(boolean inverted) { mInverted = inverted; }

    public void setBarWidth(float barWidth) { mBarWidth = barWidth; }

    /** Number of floats filled by the last feed. */
    public int size() { return index; }

    private void addBar(float left, float top, float right, float bottom) {
        if (index + 4 > buffer.length) return;
        buffer[index++] = left;
        buffer[index++] = top;
        buffer[index++] = right;
        buffer[index++] = bottom;
    }

    /** Each bar spans from 0 to its value (each part of a stack from its range), barWidth wide around x. */
    public void feed(IBarDataSet data) {
        index = 0;
        float size = data.getEntryCount() * phaseX;
        float half = mBarWidth / 2f;
        for (int i = 0; i < size; i++) {
            BarEntry e = data.getEntryForIndex(i);
            if (e == null) continue;
            float x = e.getX();
            if (!e.isStacked()) {
                float y = e.getY();
                float top = y >= 0 ? y : 0f;
                float bottom = y <= 0 ? y : 0f;
                addBar(x - half, (mInverted ? bottom : top) * phaseY, x + half, (mInverted ? top : bottom) * phaseY);
            } else {
                for (com.github.mikephil.charting.highlight.Range r : e.getRanges()) {
                    float top = Math.max(r.from, r.to);
                    float bottom = Math.min(r.from, r.to);
                    addBar(x - half, (mInverted ? bottom : top) * phaseY, x + half, (mInverted ? top : bottom) * phaseY);
                }
            }
        }
    }
}
