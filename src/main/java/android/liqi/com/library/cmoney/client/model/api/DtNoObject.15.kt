package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

class DtNoObject {
    /**
     * Equality and hashCode include the mutable Date, so changing it after use as a map key breaks
     * lookup.
     */
    data class Data6386207(
        val date: Date,
        val largeInvestorOver400LotConsolidationRatio: Double,
        val smallInvestorsOver400LotConsolidationRatio: Double,
        val largeInvestorOver600LotConsolidationRatio: Double,
        val smallInvestorsOver600LotConsolidationRatio: Double,
        val largeInvestorOver800LotConsolidationRatio: Double,
        val smallInvestorsOver800LotConsolidationRatio: Double,
        val largeInvestorOver1000LotConsolidationRatio: Double,
        val smallInvestorsOver1000LotConsolidationRatio: Double,
        val close: Double
    )

    /**
     * Sealed, so every subclass must be declared in this module and package, and a `when` over its
     * subtypes can be exhaustive without an else branch.
     */
    sealed class InternationalChart {

        /**
         * Every field except date is text, so callers must parse numbers themselves.
         */
        abstract val close: String
        abstract val date: Date
        abstract val dif_12_26: String
        abstract val dif_macd: String
        abstract val d_9: String
        abstract val high: String
        abstract val k_9: String
        abstract val low: String
        abstract val ma5: String
        abstract val ma10: String
        abstract val ma20: String
        abstract val open: String
        abstract val macd_9: String
        abstract val updown: String
        abstract val updownRatio: String
        abstract val volume: String
    }

}
