package android.liqi.com.library.cmoney.client.model.api

/**
 * Holds no state of its own; it only groups the nested data classes.
 */
class DtNoObject {
    data class Data2106530(
        val code: String,
        val name: String
    )

    /**
     * Every figure below is kept as a String, so callers must parse it before doing arithmetic or
     * numeric comparisons; comparing the strings directly orders them as text.
     */
    data class Data3750389(
        val code: String,
        val isNineLight: Boolean,
        val isFiveLight: Boolean,
        val isFourSeason: Boolean,
        val isLocalForeignBuy: Boolean,
        val isThreeDimension: Boolean,
        val isGreenForest: Boolean,
        val recent1DaySCR: String,
        val recent5DaySCR: String,
        val recent10DaySCR: String,
        val recent20DaySCR: String,
        val recent60DaySCR: String,
        val recent1DayInvestmentTrustNetBuySell: String,
        val recent10DayInvestmentTrustNetBuySell: String,
        val recent1DayforeignInvestorsNetBuySell: String,
        val recent10DayforeignInvestorsNetBuySell: String,
        val recent4SeasonPERatio: String,
        val monthIncomesYoY: String,
        val monthIncomesYoYAccumulation: String,
        val shareCapitalIn100M: String
    )
}
