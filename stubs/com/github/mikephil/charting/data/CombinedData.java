// Stand-in for MPAndroidChart's CombinedData (not served by the registry): one data object per chart type; bounds and highlights span all of them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<?>> {
    private LineData mLineData;
    private BarData mBarData;
    private ScatterData mScatterData;
    private CandleData mCandleData;
    private BubbleData mBubbleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public void setData(CandleData data) {
        mCandleData = data;
        notifyDataChanged();
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
        notifyDataChanged();
    }

    /** Gathers the sets of every present type; x/y bounds cover them all. */
    @Override
    protected void calcMinMax() {
        if (mDataSets == null) mDataSets = new ArrayList<>();
        mDataSets.clear();
        for (BarLineScatterCandleBubbleData data : getAllData()) {
            data.calcMinMax();
            mDataSets.addAll(data.getDataSets());
        }
        super.calcMinMax();
    }

    @Override
    public void calcMinMaxY(float fromX, float toX) {
        for (BarLineScatterCandleBubbleData data : getAllData()) data.calcMinMaxY(fromX, toX);
        super.calcMinMaxY(fromX, toX);
    }

    public LineData getLineData() { return mLineData; }

    public BarData getBarData() { return mBarData; }

    public ScatterData getScatterData() { return mScatterData; }

    public CandleData getCandleData() { return mCandleData; }

    public BubbleData getBubbleData() { return mBubbleData; }

    /** The present data objects in the order line, bar, scatter, candle, bubble; highlight data indices point into this list. */
    public List<BarLineScatterCandleBubbleData> getAllData() {
        List<BarLineScatterCandleBubbleData> data = new ArrayList<>();
        if (mLineData != null) data.add(mLineData);
        if (mBarData != null) data.add(mBarData);
        if (mScatterData != null) data.add(mScatterData);
        if (mCandleData != null) data.add(mCandleData);
        if (mBubbleData != null) data.add(mBubbleData);
        return data;
    }

    public BarLineScatterCandleBubbleData getDataByIndex(int index) {
        List<BarLineScatterCandleBubbleData> all = getAllData();
        return index < 0 || index >= all.size() ? null : all.get(index);
    }

    public int getDataIndex(ChartData data) {
        return getAllData().indexOf(data);
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        BarLineScatterCandleBubbleData data = getDataByIndex(highlight.getDataIndex());
        // Through ChartData, a highlight whose y matches no entry at its x gets the first entry at
        // that x, where MPAndroidChart's CombinedData returns null.
        return data == null ? null : data.getEntryForHighlight(highlight);
    }
}
