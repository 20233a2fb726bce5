package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.utility.EnumHelper
import java.util.Date

// Nested data holders for dated trading and performance records.
class DtNoObject {
    data class Data6887074 (
        val date: Date,
        val declineRisk: String,
        val sparkDeclineRisk: String
    )

    /**
     * Each value is kept as a String next to its spark counterpart.
     */
    data class Data5829139 (
        val date: Date,
        val cumulativeROI: String,
        val sparkCumulativeROI: String,
        val netValue: String,
        val sparkNetValue: String
    )

    /**
     * The signal is typed by EnumHelper.Transaction, while prices stay strings.
     */
    data class Data5826558 (
        val date: Date,
        val transactionSignal: EnumHelper.Transaction,
        val price: String,
        val realizedProfit: String,
        val open: String,
        val recoverPrice: String
    )

    /**
     * close, upDownRatio and realizedProfit are var and feed the generated equals and hashCode, so
     * changing them alters equality. buyRating may be null.
     */
    data class Data5212852 (
        val date: Date,
        val open: Double,
        val high: Double,
        val low: Double,
        var close: Double,
        var upDownRatio: Double,
        val tradingSignal: String,
        val lastPrice: Double,
        var realizedProfit: Double,
        val buyRating: Double?,
        val newestSignal: String
    )
}
