// Stand-in for MPAndroidChart's IBarDataSet (not served by the registry): stacking, highlight alpha and bar gradients.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public interface IBarDataSet extends IBarLineScatterCandleBubbleDataSet<BarEntry> {
    boolean isStacked();

    int getStackSize();

    int getHighLightAlpha();

    List<GradientColor> getGradientColors();

    GradientColor getGradientColor(int index);
}
