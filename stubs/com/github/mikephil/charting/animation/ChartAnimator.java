// Stand-in for MPAndroidChart's ChartAnimator (not served by the registry): holds the draw phases; no animation runs, so both stay at 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() { return mPhaseX; }

    public void setPhaseX(float phase) { mPhaseX = Math.max(0f, Math.min(1f, phase)); }

    public float getPhaseY() { return mPhaseY; }

    public void setPhaseY(float phase) { mPhaseY = Math.max(0f, Math.min(1f, phase)); }
}
