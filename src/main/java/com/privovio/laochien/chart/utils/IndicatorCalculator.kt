/*
 * Computes a simple moving average of prices as chart entries, one per input index, with partial
 * averages over the first prices before a full window exists.
 */
package com.privovio.laochien.chart.utils

import com.github.mikephil.charting.data.Entry

class IndicatorCalculator {
    companion object {

        fun calculateMA(data: List<IPrice>,length: Int): ArrayList<Entry>{
            val ret = ArrayList<Entry>()
            val n = data.size
            var sum = 0f
            for (i in 0 until n) {
                sum += data[i].getPrice()
                // Once i reaches length, the oldest price leaves the window; e.g. length 3 at i=3
                // averages prices 1 to 3.
                if (i >= length) {
                    sum -= data[i - length].getPrice()
                    ret.add(Entry(i.toFloat(), sum / length))
                } else {
                    // Before the window fills, averages the i+1 prices seen so far, e.g. i=1 gives
                    // (p0+p1)/2.
                    ret.add(Entry(i.toFloat(), sum / (1 + i.toFloat())))
                }
            }
            return ret
        }
    }
    interface IPrice{
        fun getPrice(): Float
    }
}
