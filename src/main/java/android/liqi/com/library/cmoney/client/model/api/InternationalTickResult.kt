/*
 * Models a quote response for an international instrument as Gson-mapped Kotlin classes. The outer
 * result carries success flags, a response code and a message, and may hold a nested Tick with the
 * quote fields. Tick keeps prices as text and session times as dates, and also carries a map of
 * chart points.
 */
package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.cmoney.client.model.MarketIndexInfo
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.TreeMap

data class InternationalTickResult (
        @SerializedName("IsSuccess")
        var isSuccess: Boolean = false,

        @SerializedName("ResponseCode")
        var responseCode: Int = 0,

        @SerializedName("ResponseMsg")
        var responseMsg: String = "",

        @SerializedName("StatusCode")
        var statusCode: String
) {

    /**
     * Declared in the body rather than the constructor, so the generated equals, hashCode,
     * toString and copy leave it out; null means no tick was set.
     */
    var tick: Tick? = null

    /**
     * chartDataMap has no SerializedName, starts empty for each Tick, and as a TreeMap keyed by
     * Long iterates in ascending key order.
     */
    data class Tick(
            @SerializedName("Commkey")
            var code:String,

            @SerializedName("PrevClose")
            var prevClose:String,

            @SerializedName("MarketTime")
            var tickTime: Date,

            @SerializedName("StartTime")
            var tradingStartTime: Date,

            @SerializedName("EndTime")
            var tradingEndTime: Date,

            @SerializedName("RefPr")
            var refPrice:String,

            @SerializedName("SalePr")
            var salePrice:String,

            @SerializedName("PriceChange")
            var priceChange:String,

            @SerializedName("QuoteChange")
            var quoteChange:String,

            @SerializedName("OpenPrice")
            var openPrice:String,

            @SerializedName("CeilingPrice")
            var highestPrice:String,

            @SerializedName("LowestPrice")
            var lowestPrice:String,

            @SerializedName("TotalQty")
            var totalVolume:String,

            var chartDataMap : TreeMap<Long, MarketIndexInfo.ChartData> = TreeMap()
    )
}
