/*
 * Models a quote-ticks response for Gson deserialization. The outer result holds the market-closed
 * and success flags, a response code and message, and the list of ticks. Each tick is one entry
 * from the "TickInfoSet" array, with JSON keys mapped to Kotlin names through @SerializedName.
 */
package android.liqi.com.library.cmoney.client.model.api

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and JSON keys that are absent keep these defaults.
 */
data class SimpleTicksResult(
        @SerializedName("IsMarketClosed") var isMarketClosed: Boolean = false,
        @SerializedName("IsSuccess") var isSuccess: Boolean = false,
        @SerializedName("ResponseCode") var responseCode: Int = 0,
        @SerializedName("ResponseMsg") var responseMsg: String = "",
        @SerializedName("TickInfoSet") val ticks: ArrayList<SimpleTick> = arrayListOf()
) {

    /**
     * Prices, changes, limits and volumes stay as strings, so callers parse them before doing
     * arithmetic; only tickTime is numeric.
     */
    data class SimpleTick(
            @SerializedName("Commkey") var code: String,
            @SerializedName("DealPrice") var dealPrice: String,
            @SerializedName("RefPrice") var refPrice: String,
            @SerializedName("PriceChange") var priceChange: String,
            @SerializedName("QuoteChange") var quoteChange: String,
            @SerializedName("TotalVolume") var totalVolume: String,
            @SerializedName("SingleVolume") var singleVolume: String,
            @SerializedName("LimitDown") var limitDown: String,
            @SerializedName("LimitUp") var limitUp: String,
            @SerializedName("StatusCode") var statusCode: String,
            @SerializedName("PackageDataType") var packageDataType: String,
            @SerializedName("TickTime") var tickTime: Long,
            @SerializedName("BuyOrSell") var buyOrSell: String,
            @SerializedName("OpenPrice") var openPrice: String,
            @SerializedName("HighestPrice") var highestPrice: String,
            @SerializedName("LowestPrice") var lowestPrice: String,
            @SerializedName("InvestorStatus") var investorStatus: String
    )
}
