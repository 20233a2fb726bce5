/*
 * Quote figures for one stock ID, all kept as nullable text and filled after construction;
 * StockPriceVolume holds similar figures as typed numbers.
 */
package android.liqi.com.library.cmoney.client.model

class PriceVolume(val stockID: String) {
    var lastPrice: String? = null
    var fluctuation: String? = null
    var totalVolume: String? = null
    var closePrice: String? = null
    var limitUpPrice: String? = null
    var limitDownPrice: String? = null
    var stockName: String? = null
    var aVGOL5: String? = null
}
