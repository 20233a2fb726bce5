/*
 * Mutable price point with open, high, low and close, plus time and volume, all defaulting to
 * zero.
 */
package com.privovio.laochien.chart.model

data class ChartData(
    var close : Double = 0.0,
    var low : Double = 0.0,
    var open : Double = 0.0,
    var high : Double = 0.0,
    var time : Long = 0,
    var volume : Long = 0
)
