// Stand-in for MPAndroidChart's CandleDataProvider (not served by the registry): a chart that holds CandleData.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.CandleData;

public interface CandleDataProvider extends BarLineScatterCandleBubbleDataProvider {
    CandleData getCandleData();
}
