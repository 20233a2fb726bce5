/*
 * A bar data set whose gradient depends on the bar's sign: negative bars use the first gradient
 * color and all others use the second, so at least two gradient colors must be set.
 */
package com.privovio.laochien.chart.barchart

import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.model.GradientColor

internal class CustomBarDataSet(yVals: List<BarEntry>, label: String) : BarDataSet(yVals, label) {

    override fun getEntryIndex(e: BarEntry): Int {
        // indexOf matches by equals and returns the first match, or -1 if there is none.
        return mValues.indexOf(e)
    }

    override fun getGradientColor(index: Int): GradientColor {
        val barEntry = getEntryForIndex(index)
        return if (barEntry.y < 0.0F) {
            mGradientColors[0]
        } else  {
            mGradientColors[1]
        }
    }
}
