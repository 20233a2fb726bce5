// Stand-in for MPAndroidChart's IScatterDataSet (not served by the registry): scatter sets, which this app never fills.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends ILineScatterCandleRadarDataSet<Entry> {
}
