package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable
import java.util.Date

// Nested data holder types for stock price, season earnings, PER and large trader statistics.
class DtNoObject {
    /**
     * Every price, change and volume value is held as a String, so callers must parse before doing
     * arithmetic. The generated equals compares text, so "1.0" and "1.00" count as different.
     */
    data class Data5707733(
            val date: Date,
            val open: String,
            val high: String,
            val low: String,
            val close: String,
            val quote_change: String,
            val volume: String,
            val week_k_9: String,
            val week_d_9: String
    )

    /**
     * Apart from date, this follows the same String convention as Data5707733, so MA20 and the PER
     * bounds are not validated as numbers here.
     */
    data class Data5788969(
            val date: Date,
            val MA20: String,
            val epsNear4Season: String,
            val close: String,
            val highestPERNear5Year: String,
            val lowestPERNear5Year: String
    )


    /**
     * Unlike the String holders above, these values arrive already numeric, with Float precision.
     */
    data class Data5788900(
            val code: String,
            val PERNear4Season: Float,
            val recentClose: Float
    )

    /**
     * yearSeason is a String, so any ordering on it is by text, not by number.
     */
    data class Data4305797(
            val yearSeason: String,
            val epsNear4Season: Float
    )


    /**
     * Float keeps about seven significant digits. For example, a monthAvgPrice of 1234567.89 is
     * stored as 1234567.875.
     */
    data class Data6344353(
            val date: Date,
            val monthAvgPrice: Float,
            val per: Float
    )

    /**
     * Unlike its siblings this is a plain class, not a data class. So equals and hashCode compare
     * identity rather than field values, and there is no copy or component function. Every
     * parameter is nullable and defaults to null, so a caller may pass any subset and an absent
     * value stays null rather than zero. The var fields can be overwritten after construction; the
     * val fields cannot.
     */
    class Data6274632(
            val code: String? = null,
            val name: String? = null,
            var close: Double? = null,
            val close_near_one_week: Double? = null,
            var quote_change: Double? = null,
            var volume: Int? = null,
            var foreign_investor_net_buy_sell_near_five_days: Int? = null,
            var investment_trust_buy_sell_near_five_days: Int? = null,
            val roe: Double? = null,
            val roa: Double? = null,
            var this_week_quote_change_total: Double? = null,
            var foreign_investors_shareholding_ratio: Double? = null,
            var investment_trust_shareholding_ratio: Double? = null,
            var large_trader_trade_proportion_400_near_one_week: Double? = null,
            var large_trader_trade_proportion_400_near_two_weeks: Double? = null,
            var large_trader_trade_proportion_400_near_three_weeks: Double? = null,
            var large_trader_trade_proportion_400_near_four_weeks: Double? = null,
            var large_trader_trade_proportion_1000_near_one_week: Double? = null,
            var large_trader_trade_proportion_1000_near_two_weeks: Double? = null,
            var large_trader_trade_proportion_1000_near_three_weeks: Double? = null,
            var large_trader_trade_proportion_1000_near_four_weeks: Double? = null,
            var large_trader_trade_400_near_one_week: Double? = null,
            var large_trader_trade_400_near_two_weeks: Double? = null,
            var large_trader_trade_400_near_three_weeks: Double? = null,
            var large_trader_trade_400_near_four_weeks: Double? = null,
            var large_trader_trade_1000_near_one_week: Double? = null,
            var large_trader_trade_1000_near_two_weeks: Double? = null,
            var large_trader_trade_1000_near_three_weeks: Double? = null,
            var large_trader_trade_1000_near_four_weeks: Double? = null,
            var large_trader_cost_400_near_one_week: Double? = null,
            var large_trader_cost_400_near_two_weeks: Double? = null,
            var large_trader_cost_400_near_three_weeks: Double? = null,
            var large_trader_cost_400_near_four_weeks: Double? = null,
            var large_trader_cost_1000_near_one_week: Double? = null,
            var large_trader_cost_1000_near_two_weeks: Double? = null,
            var large_trader_cost_1000_near_three_weeks: Double? = null,
            var large_trader_cost_1000_near_four_weeks: Double? = null,
            var large_trader_stock_proportion_400_near_one_week: Double? = null,
            var large_trader_stock_proportion_400_near_two_weeks: Double? = null,
            var large_trader_stock_proportion_400_near_three_weeks: Double? = null,
            var large_trader_stock_proportion_400_near_four_weeks: Double? = null,
            var large_trader_stock_proportion_1000_near_one_week: Double? = null,
            var large_trader_stock_proportion_1000_near_two_weeks: Double? = null,
            var large_trader_stock_proportion_1000_near_three_weeks: Double? = null,
            var large_trader_stock_proportion_1000_near_four_weeks: Double? = null,
            val PE_ratio_estimate: Double? = null,
            val gross_margin: Double? = null,
            val dividend_yield: Double? = null,
            val nearly_one_month_income_yoy: Double? = null,
            val nearly_two_months_income_yoy: Double? = null,
            val nearly_three_months_income_yoy: Double? = null,
            val income_mom: Double? = null
    ) : Serializable {

        // A plain class would otherwise inherit the default identity-based toString; the "Data("
        // prefix gives output shaped like a data class.
        override fun toString(): String {
            // This field list is kept by hand. A new constructor property does not appear in the
            // output until it is added here. The two five-day buy/sell counts are currently left
            // out of this string.
            return "Data(code=$code, name=$name, close=$close, close_near_one_week=$close_near_one_week, quote_change=$quote_change, volume=$volume, roe=$roe, roa=$roa, this_week_quote_change_total=$this_week_quote_change_total, foreign_investors_shareholding_ratio=$foreign_investors_shareholding_ratio, investment_trust_shareholding_ratio=$investment_trust_shareholding_ratio, large_trader_trade_proportion_400_near_one_week=$large_trader_trade_proportion_400_near_one_week, large_trader_trade_proportion_400_near_two_weeks=$large_trader_trade_proportion_400_near_two_weeks, large_trader_trade_proportion_400_near_three_weeks=$large_trader_trade_proportion_400_near_three_weeks, large_trader_trade_proportion_400_near_four_weeks=$large_trader_trade_proportion_400_near_four_weeks, large_trader_trade_proportion_1000_near_one_week=$large_trader_trade_proportion_1000_near_one_week, large_trader_trade_proportion_1000_near_two_weeks=$large_trader_trade_proportion_1000_near_two_weeks, large_trader_trade_proportion_1000_near_three_weeks=$large_trader_trade_proportion_1000_near_three_weeks, large_trader_trade_proportion_1000_near_four_weeks=$large_trader_trade_proportion_1000_near_four_weeks, large_trader_trade_400_near_one_week=$large_trader_trade_400_near_one_week, large_trader_trade_400_near_two_weeks=$large_trader_trade_400_near_two_weeks, large_trader_trade_400_near_three_weeks=$large_trader_trade_400_near_three_weeks, large_trader_trade_400_near_four_weeks=$large_trader_trade_400_near_four_weeks, large_trader_trade_1000_near_one_week=$large_trader_trade_1000_near_one_week, large_trader_trade_1000_near_two_weeks=$large_trader_trade_1000_near_two_weeks, large_trader_trade_1000_near_three_weeks=$large_trader_trade_1000_near_three_weeks, large_trader_trade_1000_near_four_weeks=$large_trader_trade_1000_near_four_weeks, large_trader_cost_400_near_one_week=$large_trader_cost_400_near_one_week, large_trader_cost_400_near_two_weeks=$large_trader_cost_400_near_two_weeks, large_trader_cost_400_near_three_weeks=$large_trader_cost_400_near_three_weeks, large_trader_cost_400_near_four_weeks=$large_trader_cost_400_near_four_weeks, large_trader_cost_1000_near_one_week=$large_trader_cost_1000_near_one_week, large_trader_cost_1000_near_two_weeks=$large_trader_cost_1000_near_two_weeks, large_trader_cost_1000_near_three_weeks=$large_trader_cost_1000_near_three_weeks, large_trader_cost_1000_near_four_weeks=$large_trader_cost_1000_near_four_weeks, large_trader_stock_proportion_400_near_one_week=$large_trader_stock_proportion_400_near_one_week, large_trader_stock_proportion_400_near_two_weeks=$large_trader_stock_proportion_400_near_two_weeks, large_trader_stock_proportion_400_near_three_weeks=$large_trader_stock_proportion_400_near_three_weeks, large_trader_stock_proportion_400_near_four_weeks=$large_trader_stock_proportion_400_near_four_weeks, large_trader_stock_proportion_1000_near_one_week=$large_trader_stock_proportion_1000_near_one_week, large_trader_stock_proportion_1000_near_two_weeks=$large_trader_stock_proportion_1000_near_two_weeks, large_trader_stock_proportion_1000_near_three_weeks=$large_trader_stock_proportion_1000_near_three_weeks, large_trader_stock_proportion_1000_near_four_weeks=$large_trader_stock_proportion_1000_near_four_weeks, PE_ratio_estimate=$PE_ratio_estimate, gross_margin=$gross_margin, dividend_yield=$dividend_yield, nearly_one_month_income_yoy=$nearly_one_month_income_yoy, nearly_two_months_income_yoy=$nearly_two_months_income_yoy, nearly_three_months_income_yoy=$nearly_three_months_income_yoy, income_mom=$income_mom)"
        }
    }
}
