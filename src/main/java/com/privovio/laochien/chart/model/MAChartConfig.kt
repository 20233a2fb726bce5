/*
 * Holds one moving-average line's length, color and visibility, which defaults to visible.
 */
package com.privovio.laochien.chart.model

data class MAChartConfig(
    val length:Int,
    val color: Int,
    val isVisible:Boolean = true
)
