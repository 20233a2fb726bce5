package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName
import java.util.TreeMap

/**
 * Snapshot of one market index (TickInfoSet item of the index tick info). The poll keeps one
 * instance per code and merges each answer into it with processInfoUpdate; its chart points are
 * kept in chartDataMap, keyed and ordered by time.
 */
class MarketIndexInfo(
    @SerializedName("Commkey")
    val code: String = ""
) {
    @SerializedName("StatusCode")
    var statusCode: String = ""

    @SerializedName("SalePr")
    var dealPrice: Double = 0.0

    @SerializedName("RefPr")
    var refPrice: Double = 0.0

    @SerializedName("OpenPrice")
    var openPrice: Double = 0.0

    @SerializedName("CeilingPrice")
    var highPrice: Double = 0.0

    @SerializedName("LowestPrice")
    var lowPrice: Double = 0.0

    @SerializedName("QuoteChange")
    var upDownRatio: Double = 0.0

    @SerializedName("UpQty")
    var upQty: Int = 0

    @SerializedName("DownQty")
    var downQty: Int = 0

    @SerializedName("TotalQty")
    var totalVolume: Double = 0.0

    @SerializedName("ChartData")
    var rowChartData: ArrayList<ChartData> = arrayListOf()

    var chartDataMap: TreeMap<Long, ChartData> = TreeMap()

    var marketClose: Boolean = false
    var success: Boolean = false
    var responseCode: Int = 0

    /**
     * Takes the quote values and the status code of a newer answer for the same index. The status
     * code goes back to the server with the next poll, so it must follow every answer.
     */
    fun processInfoUpdate(info: MarketIndexInfo) {
        statusCode = info.statusCode
        dealPrice = info.dealPrice
        refPrice = info.refPrice
        openPrice = info.openPrice
        highPrice = info.highPrice
        lowPrice = info.lowPrice
        upDownRatio = info.upDownRatio
        upQty = info.upQty
        downQty = info.downQty
        totalVolume = info.totalVolume
    }

    data class ChartData(
        @SerializedName("ClosePrice")
        var closePrice: Double = 0.0,
        @SerializedName("LowestPrice")
        var lowPrice: Double = 0.0,
        @SerializedName("OpenPrice")
        var openPrice: Double = 0.0,
        @SerializedName("HighestPrice")
        var highPrice: Double = 0.0,
        @SerializedName("Time")
        var time: Long = 0,
        @SerializedName("Volumn")
        var volume: Long = 0
    ) {
        constructor(closePrice: Int, lowestPrice: Double, openPrice: Double, highestPrice: Double, date: Long, volumn: Long) :
            this(closePrice.toDouble(), lowestPrice, openPrice, highestPrice, date, volumn)
    }
}
