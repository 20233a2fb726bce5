// Stand-in for MPAndroidChart's CombinedChart (not served by the registry): bars, lines, candles, scatter and bubbles in one chart, drawn in draw order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.components.YAxis;

/**
 * Combines bar, bubble, line, candle and scatter data in one chart, and its CombinedChartRenderer
 * draws them in the order of mDrawOrder. setData has the renderer rebuild its sub-renderers and
 * buffers. With bar data present, calcMinMax widens the x range by half a bar width at each end.
 * The typed data getters return null when there is no data.
 */
public class CombinedChart extends BarLineChartBase<BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<?>>>
        implements LineDataProvider, BarDataProvider, ScatterDataProvider, CandleDataProvider, BubbleDataProvider {
    private boolean mHighlightFullBarEnabled = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawBarShadow = false;
    protected DrawOrder[] mDrawOrder;

    public enum DrawOrder {
        BAR, BUBBLE, LINE, CANDLE, SCATTER
    }

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER};
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** The current renderer rebuilds its sub-renderers for the new data. */
    @Override
    public void setData(BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<?>> data) {
        super.setData(data);
        if (mRenderer instanceof CombinedChartRenderer) {
            ((CombinedChartRenderer) mRenderer).createRenderers();
            mRenderer.initBuffers();
        }
    }

    @Override
    public CombinedData getData() { return (CombinedData) mData; }

    /** With bar data, the x range leaves half a bar of room at each end. */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        BarData bars = getBarData();
        if (bars != null && bars.getDataSetCount() > 0) {
            float half = bars.getBarWidth() / 2f;
            mXAxis.calculate(Math.min(mData.getXMin(), bars.getXMin() - half), Math.max(mData.getXMax(), bars.getXMax() + half));
        }
    }

    public CombinedData getCombinedData() { return getData(); }

    @Override
    public LineData getLineData() { return mData == null ? null : getData().getLineData(); }

    @Override
    public BarData getBarData() { return mData == null ? null : getData().getBarData(); }

    @Override
    public ScatterData getScatterData() { return mData == null ? null : getData().getScatterData(); }

    @Override
    public CandleData getCandleData() { return mData == null ? null : getData().getCandleData(); }

    @Override
    public BubbleData getBubbleData() { return mData == null ? null : getData().getBubbleData(); }

    public DrawOrder[] getDrawOrder() { return mDrawOrder; }

    public void setDrawOrder(DrawOrder[] order) {
        if (order == null || order.length <= 0) return;
        mDrawOrder = order;
    }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    @Override
    public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }

    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    @Override
    public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }

    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBarEnabled = enabled; }

    @Override
    public boolean isHighlightFullBarEnabled() { return mHighlightFullBarEnabled; }

    @Override
    public YAxis getAxis(YAxis.AxisDependency axis) { return super.getAxis(axis); }
}
