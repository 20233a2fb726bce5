/*
 * Plain class carrying one year's dividend figures: only year is required, amounts are nullable
 * strings and the ex-dividend dates are nullable Dates, each defaulting to null.
 */
package android.liqi.com.library.cmoney.client.model

import java.util.Date

class YearlyDividendInfo(val year: String,
                         val cashDividend: String? = null,
                         val stockDividend: String? = null,
                         val totalDividend: String? = null,
                         val averageDividendLastTenYears: String? = null,
                         val exCashDividendDate: Date? = null,
                         val exStockDividendDate: Date? = null) {
}
