package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable

/**
 * Holds no state of its own; it only groups nested types, and because Data6823529 is nested rather
 * than inner, it can be built without a DtNoObject instance.
 */
class DtNoObject {
    /**
     * Every metric is nullable, so readers must handle null before doing arithmetic. The
     * near-one-week proportion is the only var, and data-class equals and hashCode include it, so
     * changing it after use as a map key or set element breaks lookup.
     */
    data class Data6823529(
        val code: String,
        val name: String,
        var large_trader_trade_stock_proportion_400_near_one_week: Double?,
        val large_trader_trade_stock_proportion_400_near_two_weeks: Double?,
        val large_trader_trade_stock_proportion_400_near_three_weeks: Double?,
        val large_trader_trade_stock_proportion_400_near_four_weeks: Double?,


        val large_trader_trade_stock_proportion_1000_near_one_week: Double?,
        val large_trader_trade_stock_proportion_1000_near_two_weeks: Double?,
        val large_trader_trade_stock_proportion_1000_near_three_weeks: Double?,
        val large_trader_trade_stock_proportion_1000_near_four_weeks: Double?,


        val large_trader_trade_400_near_one_week: Int?,
        val large_trader_trade_400_near_two_weeks: Int?,
        val large_trader_trade_400_near_three_weeks: Int?,
        val large_trader_trade_400_near_four_weeks: Int?,


        val large_trader_trade_1000_near_one_week: Int?,
        val large_trader_trade_1000_near_two_weeks: Int?,
        val large_trader_trade_1000_near_three_weeks: Int?,
        val large_trader_trade_1000_near_four_weeks: Int?,

        val large_trader_cost_400_near_one_week: Double?,
        val large_trader_cost_400_near_two_weeks: Double?,
        val large_trader_cost_400_near_three_weeks: Double?,
        val large_trader_cost_400_near_four_weeks: Double?,

        val large_trader_cost_1000_near_one_week: Double?,
        val large_trader_cost_1000_near_two_weeks: Double?,
        val large_trader_cost_1000_near_three_weeks: Double?,
        val large_trader_cost_1000_near_four_weeks: Double?,

    ) : Serializable
  
  
}
