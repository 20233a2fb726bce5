// Stand-in for MPAndroidChart's BaseDataSet (not served by the registry): label, colours, axis side, visibility and value-label settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataSet<T extends Entry> implements IDataSet<T> {
    protected List<Integer> mColors;
    protected List<GradientColor> mGradientColors = new ArrayList<>();
    private String mLabel;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mHighlightEnabled = true;
    protected ValueFormatter mValueFormatter;
    protected boolean mDrawValues = true;
    protected int mValueColor = Color.BLACK;
    protected float mValueTextSize = Utils.convertDpToPixel(9f);
    protected boolean mVisible = true;

    public BaseDataSet(String label) {
        mColors = new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
        mLabel = label;
    }

    @Override
    public List<Integer> getColors() { return mColors; }

    @Override
    public int getColor() { return mColors.get(0); }

    @Override
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public List<GradientColor> getGradientColors() { return mGradientColors; }

    public GradientColor getGradientColor(int index) {
        // An empty list gives null here, unlike MPAndroidChart, whose getGradientColor takes the
        // index modulo the list size with no such check and so throws on an empty list.
        return mGradientColors.isEmpty() ? null : mGradientColors.get(index % mGradientColors.size());
    }

    public void setGradientColors(List<GradientColor> gradientColors) { mGradientColors = gradientColors; }

    @Override
    public String getLabel() { return mLabel; }

    public void setLabel(String label) { mLabel = label; }

    @Override
    public boolean isHighlightEnabled() { return mHighlightEnabled; }

    @Override
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    @Override
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }

    @Override
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }

    @Override
    public ValueFormatter getValueFormatter() {
        // A null formatter is replaced by a new plain ValueFormatter kept in the field;
        // MPAndroidChart instead returns its shared default formatter and leaves the field null.
        if (mValueFormatter == null) mValueFormatter = new ValueFormatter() { };
        return mValueFormatter;
    }

    @Override
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }

    @Override
    public int getValueTextColor() { return mValueColor; }

    public void setValueTextColor(int color) { mValueColor = color; }

    @Override
    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextSize(float dp) { mValueTextSize = Utils.convertDpToPixel(dp); }

    @Override
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    @Override
    public boolean isDrawValuesEnabled() { return mDrawValues; }

    @Override
    public void setVisible(boolean visible) { mVisible = visible; }

    @Override
    public boolean isVisible() { return mVisible; }
}
