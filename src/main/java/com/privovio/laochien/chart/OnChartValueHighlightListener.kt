/*
 * Callback for a selected chart value, passing two integers and a nullable entry.
 */
package com.privovio.laochien.chart

import com.github.mikephil.charting.data.Entry

interface OnChartValueHighlightListener {

    fun chartValueSelected(tag: Int, index: Int, e: Entry?)

}
