/*
 * Holds a single Int bar color for the volume chart settings.
 */
package com.privovio.laochien.chart.model

data class VolumeChartConfig(
    val barColor:Int
)
