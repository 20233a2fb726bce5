/*
 * Holds one candlestick bar with a millisecond timestamp. It feeds indicator calculations through
 * its close price and converts to candle or volume entries at an x index the caller supplies.
 */
package com.privovio.laochien.chart.model

import android.liqi.com.library.extension.formatString
import com.privovio.laochien.chart.utils.IndicatorCalculator
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleEntry
import java.util.Date

/**
 * @param timestamp 時間戳(毫秒)
 */
data class KBarEntry(
    val timestamp:Long,
    val open: Float,
    val high: Float,
    val low: Float,
    val close: Float,
    val volume: Float
):IndicatorCalculator.IPrice{
    override fun toString(): String= "\nKBarEntry ->timestamp:$timestamp(${Date(timestamp).formatString(
        "yyyy/MM/dd HH:mm:ss"
    )}) open:$open high:$high low:$low close:$close volume:$volume\n"

    override fun getPrice() = close

    /**
     * X holds only the bar index, so the timestamp rides in CandleCustomData.
     */
    fun toCandleEntry(index:Int) = CandleEntry(index.toFloat(),high,low,open,close, CandleCustomData(timestamp))

    /**
     * Here the timestamp is attached as the entry's data object.
     */
    fun toVolumeEntry(index:Int) = BarEntry(index.toFloat(),volume,timestamp)
}
