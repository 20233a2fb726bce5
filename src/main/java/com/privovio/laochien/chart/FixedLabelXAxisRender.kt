/*
 * X-axis renderer that lets the library compute axis values as usual and then, when a fixed array
 * is given, replaces the entries with a copy of that array.
 */
package com.privovio.laochien.chart

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class FixedLabelXAxisRender(
    viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer,
    private val forceXAxisValue: FloatArray? = null
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)
        forceXAxisValue?.let {
            // The count is set to the array size so the label loop covers every fixed value; with
            // no array, the computed values remain.
            mAxis.mEntryCount = it.size
            mAxis.mEntries = it.clone()
        }
    }
}
