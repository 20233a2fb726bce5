package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable
import java.util.Date

// Nested data holders: one for daily foreign, investment and dealer trading figures
// and one for large-trader trade and cost statistics.
class DtNoObject {

    /**
     * Every figure is nullable, so readers must handle a missing value for any window. This is a
     * plain class, not a data class, so equality is by reference. It is Serializable, and all
     * fields are strings or boxed numbers, which also serialize.
     */
    class Data6823529(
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
            val large_trader_cost_1000_near_four_weeks: Double?

    ) : Serializable

    /**
     * As a data class it compares by value across all fields, including the Date. copy() is
     * shallow, so copies share the same mutable Date. It does not implement Serializable, unlike
     * the class above.
     */
    data class Data6388894(
            val date: Date,
            val foreignBuyAndSell: Int,
            val foreignSharesHold: Int,
            val investmentBuyAndSell: Int,
            val investmentSharesHold: Int,
            val dealerBuyAndSell: Int,
            val dealerSharesHold: Int,
            val over400LotConsolidationRatio: Double,
            val open: Double,
            val high: Double,
            val low: Double,
            val close: Double,
            val upDownRatio: Double,
            val volume: Long,
            val foreignSharesHoldRatio: Double,
            val investmentSharesHoldRatio: Double,
            val dealerSharesHoldRatio: Double
    )
}
