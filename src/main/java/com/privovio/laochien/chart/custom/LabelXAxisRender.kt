/*
 * Computes the x-axis label positions as usual, then replaces them with a fixed array when one is
 * given. A null array keeps the computed positions. The array is cloned, so later changes to the
 * caller's array do not move the labels.
 */
package com.privovio.laochien.chart.custom

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class LabelXAxisRender(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    private val forceXAxisValue: FloatArray? = null,
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)
        forceXAxisValue?.run {
            mAxis.mEntryCount = forceXAxisValue.size
            mAxis.mEntries = forceXAxisValue.clone()
        }
    }
}
