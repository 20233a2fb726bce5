/*
 * Holds one symbol's quote as parsed by Gson: a five-level bid/ask book, open, low, close and
 * limit prices, volumes, status flags and intraday chart points. A later packet for the same
 * symbol is merged in with processStockDetailUpdate. That method copies status fields as they
 * come, skips empty quote values, and stores chart points in a map sorted by time. getChartData
 * reads only that map, so chart points show up only after they pass through a merge.
 */
package android.liqi.com.library.cmoney.client.model

import android.liqi.com.library.finance.model.Symbol
import android.text.format.DateFormat

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date
import java.util.TreeMap

/**
 * The code comes from the Commkey key and is also handed to the Symbol constructor.
 */
class SymbolStockDetail(@SerializedName("Commkey") override val code: String) : Symbol(code), Serializable {

    @SerializedName("MarketTime")
    override var time: Date? = null

    @SerializedName("BuyPr1")
    override var bidPrice1: String? = null
    @SerializedName("BuyPr2")
    override var bidPrice2: String? = null
    @SerializedName("BuyPr3")
    override var bidPrice3: String? = null
    @SerializedName("BuyPr4")
    override var bidPrice4: String? = null
    @SerializedName("BuyPr5")
    override var bidPrice5: String? = null

    @SerializedName("BuyQty1")
    override var bidVolume1: String? = null
    @SerializedName("BuyQty2")
    override var bidVolume2: String? = null
    @SerializedName("BuyQty3")
    override var bidVolume3: String? = null
    @SerializedName("BuyQty4")
    override var bidVolume4: String? = null
    @SerializedName("BuyQty5")
    override var bidVolume5: String? = null

    @SerializedName("SellPr1")
    override var askPrice1: String? = null
    @SerializedName("SellPr2")
    override var askPrice2: String? = null
    @SerializedName("SellPr3")
    override var askPrice3: String? = null
    @SerializedName("SellPr4")
    override var askPrice4: String? = null
    @SerializedName("SellPr5")
    override var askPrice5: String? = null

    @SerializedName("SellQty1")
    override var askVolume1: String? = null
    @SerializedName("SellQty2")
    override var askVolume2: String? = null
    @SerializedName("SellQty3")
    override var askVolume3: String? = null
    @SerializedName("SellQty4")
    override var askVolume4: String? = null
    @SerializedName("SellQty5")
    override var askVolume5: String? = null

    /**
     * Filled from CeilingPrice, and calculateAmplitude uses it as the upper bound of the range.
     */
    @SerializedName("CeilingPrice")
    override var high: String? = null
    /**
     * Replaced on every merge, with no check for the default value.
     */
    @SerializedName("StatusCode")
    var statusCode: Int = 0

    @SerializedName("OpenPrice")
    override var open: String? = null

    @SerializedName("LowestPrice")
    override var low: String? = null

    @SerializedName("ClosePrice")
    override var price: String? = null

    @SerializedName("BidQty")
    override var inVolume: String? = null

    @SerializedName("AskQty")
    override var outVolume: String? = null

    @SerializedName("QuoteChange")
    override var updownRatio: String? = null
    @SerializedName("PriceChange")
    override var updown: String? = null

    @SerializedName("PrevClose")
    override var preclose: String? = null

    @SerializedName("TickQty")
    override var volume: String? = null

    @SerializedName("TotalQty")
    override var totalVolume: String? = null

    /**
     * getTickState treats only the exact string "0" as IN; null or any other value gives OUT.
     */
    @SerializedName("BuyOrSell")
    var buyOrSell: String? = null

    @SerializedName("RefPrice")
    var refPrice: String? = null

    @SerializedName("LimitDown")
    var limitDown: String? = null

    @SerializedName("LimitUp")
    var limitUp: String? = null

    @SerializedName("IsCloseMarket")
    var isCloseMarket: Boolean = false

    @SerializedName("IsSuccess")
    var isSuccess: Boolean = false

    @SerializedName("PackageDataType")
    var packageDataType: Int = 0

    // Chart points keyed and ordered by their time
    private val sortedChartData = TreeMap<String, ChartData>()


    /**
     * Gson fills this list from the packet. processStockDetailUpdate reads it only from the
     * incoming object, never from this one, so a snapshot's own points reach getChartData only
     * when it is merged into another instance.
     */
    @SerializedName("ChartData")
    var unSortedChartData: ArrayList<ChartData>? = ArrayList()

    /**
     * Keeps -1 until a parsed value or a merge replaces it.
     */
    @SerializedName("ResponseCode")
    var responseCode = -1


    /**
     * Returns a new list in ascending key order, so callers cannot change the map. The keys are
     * strings, so the order is by text: "09:05" sorts before "10:00", but "9:05" sorts after it.
     */
    fun getChartData() = ArrayList(sortedChartData.values)

    /**
     * Maps the BuyOrSell flag to an enum value. A missing flag counts as OUT.
     */
    fun getTickState() = if (buyOrSell == "0") {
        TickState.IN
    } else {
        TickState.OUT
    }

    override fun toString(): String {
        // A null time prints as "null", and so does any missing price.
        return StringBuilder("SymbolStockDetail->")
            .append("\n")
            .append("time:")
            .append(time?.let { DateFormat.format("yyyy-MM-dd HH:mm", it) })
            .append("\n")
            .append("OpenPrice:")
            .append(open)
            .append("\n")
            .append("HighestPrice:")
            .append(high)
            .append("\n")
            .append("ClosePrice:")
            .append(price)
            .append("\n")
            .append("LowestPrice:")
            .append(low)
            .append("\n")
            .append("TotalVolumn:")
            .append(totalVolume)
            .append("\n")
            .append("UpdownRatio:")
            .append(updownRatio)
            .toString()
    }

    // (high - low) as a percentage of the reference price, or null if any value is missing
    fun calculateAmplitude(): String? {
        val highValue = high?.toDoubleOrNull()
        val lowValue = low?.toDoubleOrNull()
        val refPriceValue = refPrice?.toDoubleOrNull()
        // For example, high 105, low 95 and refPrice 100 give abs(10) * 100 / 100 = "10.0". abs
        // keeps the value positive if high and low come in reversed order. A refPrice of 0 gives
        // "Infinity" or "NaN" rather than null.
        return if (highValue != null && lowValue != null && refPriceValue != null) {
            (Math.abs(highValue - lowValue) * 100 / refPriceValue).toString()
        } else {
            null
        }
    }

    // Merges an update into this detail; empty quote values keep the current ones
    fun processStockDetailUpdate(stockDetail: SymbolStockDetail) {
        // These status fields are always overwritten, even with defaults such as false or 0, so
        // they follow the latest packet.
        responseCode = stockDetail.responseCode
        isSuccess = stockDetail.isSuccess
        packageDataType = stockDetail.packageDataType
        isCloseMarket = stockDetail.isCloseMarket
        statusCode = stockDetail.statusCode
        // A point with a null or empty time is dropped. A point with the same time string as a
        // stored one replaces it, so repeated packets do not duplicate points.
        stockDetail.unSortedChartData?.forEach { data ->
            if (!data.time.isNullOrEmpty()) {
                sortedChartData[data.time!!] = data
            }
        }
        // Copied even when null, so an update without the flag switches getTickState to OUT.
        buyOrSell = stockDetail.buyOrSell
        // This and the checks below keep the current value when the update carries null or "". A
        // field can be cleared only through the base class merge.
        if (!stockDetail.refPrice.isNullOrEmpty()) {
            refPrice = stockDetail.refPrice
        }
        if (!stockDetail.limitUp.isNullOrEmpty()) {
            limitUp = stockDetail.limitUp
        }
        if (!stockDetail.limitDown.isNullOrEmpty()) {
            limitDown = stockDetail.limitDown
        }
        if (!stockDetail.price.isNullOrEmpty()) {
            price = stockDetail.price
        }
        if (!stockDetail.bidPrice1.isNullOrEmpty()) {
            bidPrice1 = stockDetail.bidPrice1
        }
        if (!stockDetail.bidPrice2.isNullOrEmpty()) {
            bidPrice2 = stockDetail.bidPrice2
        }
        if (!stockDetail.bidPrice3.isNullOrEmpty()) {
            bidPrice3 = stockDetail.bidPrice3
        }
        if (!stockDetail.bidPrice4.isNullOrEmpty()) {
            bidPrice4 = stockDetail.bidPrice4
        }
        if (!stockDetail.bidPrice5.isNullOrEmpty()) {
            bidPrice5 = stockDetail.bidPrice5
        }
        if (!stockDetail.askPrice1.isNullOrEmpty()) {
            askPrice1 = stockDetail.askPrice1
        }
        if (!stockDetail.askPrice2.isNullOrEmpty()) {
            askPrice2 = stockDetail.askPrice2
        }
        if (!stockDetail.askPrice3.isNullOrEmpty()) {
            askPrice3 = stockDetail.askPrice3
        }
        if (!stockDetail.askPrice4.isNullOrEmpty()) {
            askPrice4 = stockDetail.askPrice4
        }
        if (!stockDetail.askPrice5.isNullOrEmpty()) {
            askPrice5 = stockDetail.askPrice5
        }
        if (!stockDetail.bidVolume1.isNullOrEmpty()) {
            bidVolume1 = stockDetail.bidVolume1
        }
        if (!stockDetail.bidVolume2.isNullOrEmpty()) {
            bidVolume2 = stockDetail.bidVolume2
        }
        if (!stockDetail.bidVolume3.isNullOrEmpty()) {
            bidVolume3 = stockDetail.bidVolume3
        }
        if (!stockDetail.bidVolume4.isNullOrEmpty()) {
            bidVolume4 = stockDetail.bidVolume4
        }
        if (!stockDetail.bidVolume5.isNullOrEmpty()) {
            bidVolume5 = stockDetail.bidVolume5
        }
        if (!stockDetail.askVolume1.isNullOrEmpty()) {
            askVolume1 = stockDetail.askVolume1
        }
        if (!stockDetail.askVolume2.isNullOrEmpty()) {
            askVolume2 = stockDetail.askVolume2
        }
        if (!stockDetail.askVolume3.isNullOrEmpty()) {
            askVolume3 = stockDetail.askVolume3
        }
        if (!stockDetail.askVolume4.isNullOrEmpty()) {
            askVolume4 = stockDetail.askVolume4
        }
        if (!stockDetail.askVolume5.isNullOrEmpty()) {
            askVolume5 = stockDetail.askVolume5
        }
        // Runs the Symbol merge last, after all fields of this class have been updated from the
        // same packet.
        super.processQuoteUpdatePacket(stockDetail)
    }

    /**
     * One chart point, with every value kept as a string. time is the key into the sorted map, and
     * only points with a non-empty time are stored.
     */
    data class ChartData(
        @SerializedName("ClosePrice")
        val closePrice: String? = null,
        @SerializedName("OpenPrice")
        val openPrice: String? = null,
        @SerializedName("HighestPrice")
        val highPrice: String? = null,
        @SerializedName("LowestPrice")
        val lowPrice: String? = null,
        @SerializedName("AveragePrice")
        val avgPrice: String? = null,
        @SerializedName("Time")
        val time: String? = null,
        @SerializedName("Volumn")
        val volume: String? = null
    ) : Serializable

    /**
     * Side of the last tick as worked out by getTickState. IN stands for BuyOrSell "0"; OUT covers
     * every other value.
     */
    enum class TickState : Serializable {
        IN,
        OUT
    }

}
