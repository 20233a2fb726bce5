// Stand-in for MPAndroidChart's DataSet (not served by the registry): the entry list with its x/y bounds and lookups by index and x.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> extends BaseDataSet<T> {
    protected List<T> mValues;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    public DataSet(List<T> values, String label) {
        super(label);
        mValues = values == null ? new ArrayList<T>() : values;
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            calcMinMaxY(e);
        }
    }

    /** Y bounds of the entries whose x lies in [fromX, toX]. */
    @Override
    public void calcMinMaxY(float fromX, float toX) {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        for (T e : mValues) {
            if (e.getX() >= fromX && e.getX() <= toX) calcMinMaxY(e);
        }
    }

    protected void calcMinMaxY(T e) {
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    @Override
    public int getEntryCount() { return mValues.size(); }

    public List<T> getValues() { return mValues; }

    public void setValues(List<T> values) {
        mValues = values;
        calcMinMax();
    }

    @Override
    public float getYMin() { return mYMin; }

    @Override
    public float getYMax() { return mYMax; }

    @Override
    public float getXMin() { return mXMin; }

    @Override
    public float getXMax() { return mXMax; }

    @Override
    public T getEntryForIndex(int index) { return mValues.get(index); }

    @Override
    public int getEntryIndex(T e) { return mValues.indexOf(e); }

    /**
     * The entry whose x is closest to xValue; among entries sharing that x, the one whose y is
     * closest to closestToY (NaN takes the first). Null for an empty set.
     */
    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        T best = null;
        for (T e : mValues) {
            if (best == null) {
                best = e;
                continue;
            }
            float d = Math.abs(e.getX() - xValue);
            float bestD = Math.abs(best.getX() - xValue);
            if (d < bestD || (d == bestD && !Float.isNaN(closestToY)
                    && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) {
                best = e;
            }
        }
        return best;
    }

    public void addEntry(T e) {
        mValues.add(e);
        calcMinMax();
    }
}
