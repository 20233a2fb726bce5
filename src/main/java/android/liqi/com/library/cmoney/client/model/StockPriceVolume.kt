/*
 * Typed quote for one stock: prices and volumes as numbers, plus the stock name and an updateTime
 * stamp.
 */
package android.liqi.com.library.cmoney.client.model

data class StockPriceVolume(
    val stockId: String,
    val lastPrice: Double,
    val fluctuation: Double,
    val totalVolume: Int,
    val closePrice: Double,
    val limitUpPrice: Double,
    val limitDownPrice: Double,
    val stockName: String,
    val avgVolume5: Double,
    val updateTime: Long
)
