/*
 * One candlestick bar: a date with open, high, low and close prices, a volume and an amount.
 */
package android.liqi.com.library.cmoney.client.model

import java.util.Date

data class KChartData(
    val date: Date,
    val priceOpen: Double,
    val priceMax: Double,
    val priceMin: Double,
    val priceClose: Double,
    val volume: Double,
    val amount: Double
)
