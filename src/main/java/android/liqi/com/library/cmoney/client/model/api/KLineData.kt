/*
 * Holds one candlestick row, with every value, date and volume included, kept as an unparsed
 * String.
 */
package android.liqi.com.library.cmoney.client.model.api

data class KLineData(
       val dateString: String,
       val open: String,
       val high: String,
       val low: String,
       val close: String,
       val updown: String,
       val updownRatio: String,
       val totalVolume: String
)
