// Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served by the registry): told when a value is highlighted by touch or cleared.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
