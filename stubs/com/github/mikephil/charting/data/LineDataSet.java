// Stand-in for MPAndroidChart's LineDataSet (not served by the registry): line mode, dashes and circle style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {
    private Mode mMode = Mode.LINEAR;
    private List<Integer> mCircleColors = new ArrayList<>();
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = Utils.convertDpToPixel(8f);
    private DashPathEffect mDashPathEffect = null;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public Mode getMode() { return mMode; }

    public void setMode(Mode mode) { mMode = mode; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override
    public boolean isDashedLineEnabled() { return mDashPathEffect != null; }

    @Override
    public DashPathEffect getDashPathEffect() { return mDashPathEffect; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    @Override
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    @Override
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    /** Radius in dp. */
    public void setCircleRadius(float radius) { mCircleRadius = Utils.convertDpToPixel(radius); }

    /**
     * setCircleRadius stores any radius it is given, while the library ignores radii below 1 dp
     * and logs an error instead.
     */
    @Override
    public float getCircleRadius() { return mCircleRadius; }

    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    @Override
    public int getCircleColor(int index) { return mCircleColors.get(index % mCircleColors.size()); }

    public void setCircleHoleColor(int color) { mCircleHoleColor = color; }

    @Override
    public int getCircleHoleColor() { return mCircleHoleColor; }
}
