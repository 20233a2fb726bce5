/*
 * Supplies combined chart data whose getAllData list puts line data after the bar, scatter, candle
 * and bubble data, so any code that walks or indexes that list sees the line layer last.
 */
package com.privovio.laochien.chart.kchart

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet

class LineLastCombinedData : CombinedData() {
    // same as the default order, but line data is placed last
    override fun getAllData(): List<BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>> {
        // A fresh list is built on each call and null sub-data is left out, so positions shift
        // when a type is absent: with only candle and line data, candle is at index 0 and line at
        // 1.
        val dataSets = ArrayList<BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>>()
        if (barData != null) dataSets.add(barData as BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>)
        if (scatterData != null) dataSets.add(scatterData as BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>)
        if (candleData != null) dataSets.add(candleData as BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>)
        if (bubbleData != null) dataSets.add(bubbleData as BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>)
        if (lineData != null) dataSets.add(lineData as BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<*>>)
        return dataSets
    }
}
