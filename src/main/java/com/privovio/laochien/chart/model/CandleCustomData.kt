/*
 * Wraps a single timestamp value in an immutable data class.
 */
package com.privovio.laochien.chart.model

data class CandleCustomData(
    val timestamp : Long
)
