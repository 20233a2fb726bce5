// Stand-in for MPAndroidChart's ScatterData (not served by the registry): scatter data sets, which this app never fills.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterData extends BarLineScatterCandleBubbleData<IScatterDataSet> {
}
