package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable
import java.util.Date

class DtNoObject {

    /**
     * Nested without "inner", so instances hold no reference to a DtNoObject and serialize on
     * their own. No serialVersionUID is declared, so the JVM derives one from the class shape, and
     * adding, removing or retyping a field breaks reading back earlier serialized instances.
     */
    class Data6823529: Serializable {
        /**
         * There is no constructor parameter or setter, so these fields keep their defaults unless
         * something assigns them outside normal Kotlin code.
         */
        private val code: String = ""
        private val name: String = ""

        /**
         * Nullable numbers keep "no value" apart from a real 0 or 0.0.
         */
        private var large_trader_trade_stock_proportion_400_near_one_week: Double? = null

        private val large_trader_trade_stock_proportion_400_near_two_weeks: Double? = null

        private val large_trader_trade_stock_proportion_400_near_three_weeks: Double? = null

        private val large_trader_trade_stock_proportion_400_near_four_weeks: Double? = null

        private val large_trader_trade_stock_proportion_1000_near_one_week: Double? = null

        private val large_trader_trade_stock_proportion_1000_near_two_weeks: Double? = null

        private val large_trader_trade_stock_proportion_1000_near_three_weeks: Double? = null

        private val large_trader_trade_stock_proportion_1000_near_four_weeks: Double? = null

        private val large_trader_trade_400_near_one_week: Int? = null

        private val large_trader_trade_400_near_two_weeks: Int? = null

        private val large_trader_trade_400_near_three_weeks: Int? = null

        private val large_trader_trade_400_near_four_weeks: Int? = null

        private val large_trader_trade_1000_near_one_week: Int? = null

        private val large_trader_trade_1000_near_two_weeks: Int? = null

        private val large_trader_trade_1000_near_three_weeks: Int? = null

        private val large_trader_trade_1000_near_four_weeks: Int? = null

        private val large_trader_cost_400_near_one_week: Double? = null

        private val large_trader_cost_400_near_two_weeks: Double? = null

        private val large_trader_cost_400_near_three_weeks: Double? = null

        private val large_trader_cost_400_near_four_weeks: Double? = null

        private val large_trader_cost_1000_near_one_week: Double? = null

        private val large_trader_cost_1000_near_two_weeks: Double? = null

        private val large_trader_cost_1000_near_three_weeks: Double? = null

        private val large_trader_cost_1000_near_four_weeks: Double? = null

        /**
         * This is not a data class, so this string is written by hand. A field added above must be
         * added here too, or it will not appear in logs.
         */
        override fun toString(): String {
            return "Data6823529(code=$code, name=$name, large_trader_trade_stock_proportion_400_near_one_week=$large_trader_trade_stock_proportion_400_near_one_week, large_trader_trade_stock_proportion_400_near_two_weeks=$large_trader_trade_stock_proportion_400_near_two_weeks, large_trader_trade_stock_proportion_400_near_three_weeks=$large_trader_trade_stock_proportion_400_near_three_weeks, large_trader_trade_stock_proportion_400_near_four_weeks=$large_trader_trade_stock_proportion_400_near_four_weeks, large_trader_trade_stock_proportion_1000_near_one_week=$large_trader_trade_stock_proportion_1000_near_one_week, large_trader_trade_stock_proportion_1000_near_two_weeks=$large_trader_trade_stock_proportion_1000_near_two_weeks, large_trader_trade_stock_proportion_1000_near_three_weeks=$large_trader_trade_stock_proportion_1000_near_three_weeks, large_trader_trade_stock_proportion_1000_near_four_weeks=$large_trader_trade_stock_proportion_1000_near_four_weeks, large_trader_trade_400_near_one_week=$large_trader_trade_400_near_one_week, large_trader_trade_400_near_two_weeks=$large_trader_trade_400_near_two_weeks, large_trader_trade_400_near_three_weeks=$large_trader_trade_400_near_three_weeks, large_trader_trade_400_near_four_weeks=$large_trader_trade_400_near_four_weeks, large_trader_trade_1000_near_one_week=$large_trader_trade_1000_near_one_week, large_trader_trade_1000_near_two_weeks=$large_trader_trade_1000_near_two_weeks, large_trader_trade_1000_near_three_weeks=$large_trader_trade_1000_near_three_weeks, large_trader_trade_1000_near_four_weeks=$large_trader_trade_1000_near_four_weeks, large_trader_cost_400_near_one_week=$large_trader_cost_400_near_one_week, large_trader_cost_400_near_two_weeks=$large_trader_cost_400_near_two_weeks, large_trader_cost_400_near_three_weeks=$large_trader_cost_400_near_three_weeks, large_trader_cost_400_near_four_weeks=$large_trader_cost_400_near_four_weeks, large_trader_cost_1000_near_one_week=$large_trader_cost_1000_near_one_week, large_trader_cost_1000_near_two_weeks=$large_trader_cost_1000_near_two_weeks, large_trader_cost_1000_near_three_weeks=$large_trader_cost_1000_near_three_weeks, large_trader_cost_1000_near_four_weeks=$large_trader_cost_1000_near_four_weeks)"
        }
    }

    /**
     * Every price and the volume are non-null, so a record cannot be built with a missing value.
     * Date is mutable, and copy() shares the same Date instance.
     */
    data class MarketIndexData(
        val date: Date,
        val open: Double,
        val high: Double,
        val low: Double,
        val close: Double,
        val volume: Double
    )

    /**
     * Only date is required. equals and hashCode cover every field, so two records with the same
     * date but any other differing value are unequal.
     */
    data class Data6389998(
        val date: Date,
        val name: String = "",
        val category: String = "",
        val market_cap: Double? = null,
        val capital_stock: Double? = null,
        val PE_ratio: Double? = null,
        val dividend_yield: Double? = null,
        val listed_stock_years: Int? = null,
        val PB_ratio: Double? = null,
        val highPriLastY: Double? = null,
        val lowPriLastY: Double? = null,
        val highPriLast3Y: Double? = null,
        val lowPriLast3Y: Double? = null,
        val ROE: Double? = null
    )
}
