package android.liqi.com.library.cmoney.client.model.api

/**
 * Holds the nested Data6842953 record. Every field there, even prices, ratios and rates, is a
 * non-null String with no default, so numbers must be parsed before any arithmetic.
 */
class DtNoObject {

    // Per-stock transaction and spark performance figures.
    data class Data6842953(
        val code: String,
        val name: String,
        val lastTransactionBuyDate: String,
        val lastTransactionSellDate: String,
        val lastTransactionHoldingDuration: String,
        val lastTransactionROI: String,
        val latestSignal: String,
        val recommendRank: String,
        val lastPrice: String,
        val change: String,
        val changeRatio: String,
        val volume: String,
        val winRateLast5Years: String,
        val spark5YearsAROI: String,
        val spark5YearsASD: String,
        val spark5YearsASR: String,
        val sparkPerformanceLast4Seasons: String,
        val sparkBuyHoldPerformanceLast4Seasons: String,
        val sparkWinRateLast4Seasons: String,
        val sparkMakeProfitFactorLast4Seasons: String
    )
}
