// Stand-in for MPAndroidChart's BubbleDataProvider (not served by the registry): a chart that holds BubbleData.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BubbleData;

public interface BubbleDataProvider extends BarLineScatterCandleBubbleDataProvider {
    BubbleData getBubbleData();
}
