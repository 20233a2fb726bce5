// Stand-in for MPAndroidChart's BubbleData (not served by the registry): bubble data sets, which this app never fills.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

public class BubbleData extends BarLineScatterCandleBubbleData<IBubbleDataSet> {
}
