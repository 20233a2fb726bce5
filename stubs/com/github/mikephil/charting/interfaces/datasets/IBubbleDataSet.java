// Stand-in for MPAndroidChart's IBubbleDataSet (not served by the registry): bubble sets, which this app never fills.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IBubbleDataSet extends IBarLineScatterCandleBubbleDataSet<Entry> {
}
