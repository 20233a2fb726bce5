// Stand-in for MPAndroidChart's ScatterDataProvider (not served by the registry): a chart that holds ScatterData.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ScatterData;

public interface ScatterDataProvider extends BarLineScatterCandleBubbleDataProvider {
    ScatterData getScatterData();
}
