package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * Dividend summary of one target, filled column by column from a dividend data-table row.
 * Figures stay as the text the table sent.
 */
class DividendData(val targetId: String) {
    var targetName: String = ""
    var lastDividendYield: String = ""
    var nearDividendYield: String = ""
    var dividendYieldAvg: String = ""
    var totalDividendSum: String = ""
    var lastExDividendsDate: Date? = null
    var nearExDividendsDate: Date? = null
    var lastExRightDate: Date? = null
    var nearExRightDate: Date? = null
    var cashDividendCollection: List<YearlyDividend> = emptyList()
    var cashDividendAvg: String = ""
    var stockDividendCollection: List<YearlyDividend> = emptyList()
    var totalDividendCollection: List<YearlyDividend> = emptyList()
    var totalDividendAvg: String = ""
    var cashPaymentDateNear1Year: Date? = null
    var cashPaymentDateNear2Year: Date? = null

    /**
     * Dividend of the year'th most recent year (1 is the latest); value is the table's text.
     */
    data class YearlyDividend(val year: Int, val value: String)

    companion object {
        /**
         * Mean of the years whose value is a number; blank or unreadable years are left out
         * rather than counted as zero. Null when no year has a number.
         */
        fun getYearlyDividendAvg(dividends: List<YearlyDividend>): Double? {
            val values = dividends.mapNotNull { it.value.trim().toDoubleOrNull() }
            return if (values.isEmpty()) null else values.sum() / values.size
        }
    }
}
