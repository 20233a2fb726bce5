package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable

/**
 * Holds no state of its own and only groups the nested type, so it needs no Serializable of its
 * own.
 */
class DtNoObject() {

    /**
     * Nested rather than inner, so instances keep no reference to DtNoObject and can be serialized
     * alone. With no serialVersionUID declared, the JVM derives one from the class shape, so
     * adding, removing or retyping a property makes instances serialized earlier fail to
     * deserialize. Only code and name are required and fixed. Every other value may be null and
     * must be null-checked before use. The var properties can be overwritten after construction.
     */
    class Data6274632(
        val code: String,
        val name: String,
        var close: Double?,
        val close_near_one_week: Double?,
        var quote_change: Double?,
        var volume: Int?,
        var foreign_investor_net_buy_sell_near_five_days: Int?,
        var investment_trust_buy_sell_near_five_days: Int?,
        val roe: Double?,
        val roa: Double?,
        var this_week_quote_change_total: Double?,
        var foreign_investors_shareholding_ratio: Double?,
        var investment_trust_shareholding_ratio: Double?,
        var large_trader_trade_proportion_400_near_one_week: Double?,
        var large_trader_trade_proportion_400_near_two_weeks: Double?,
        var large_trader_trade_proportion_400_near_three_weeks: Double?,
        var large_trader_trade_proportion_400_near_four_weeks: Double?,
        var large_trader_trade_proportion_1000_near_one_week: Double?,
        var large_trader_trade_proportion_1000_near_two_weeks: Double?,
        var large_trader_trade_proportion_1000_near_three_weeks: Double?,
        var large_trader_trade_proportion_1000_near_four_weeks: Double?,
        var large_trader_trade_400_near_one_week: Double?,
        var large_trader_trade_400_near_two_weeks: Double?,
        var large_trader_trade_400_near_three_weeks: Double?,
        var large_trader_trade_400_near_four_weeks: Double?,
        var large_trader_trade_1000_near_one_week: Double?,
        var large_trader_trade_1000_near_two_weeks: Double?,
        var large_trader_trade_1000_near_three_weeks: Double?,
        var large_trader_trade_1000_near_four_weeks: Double?,
        var large_trader_cost_400_near_one_week: Double?,
        var large_trader_cost_400_near_two_weeks: Double?,
        var large_trader_cost_400_near_three_weeks: Double?,
        var large_trader_cost_400_near_four_weeks: Double?,
        var large_trader_cost_1000_near_one_week: Double?,
        var large_trader_cost_1000_near_two_weeks: Double?,
        var large_trader_cost_1000_near_three_weeks: Double?,
        var large_trader_cost_1000_near_four_weeks: Double?,
        var large_trader_stock_proportion_400_near_one_week: Double?,
        var large_trader_stock_proportion_400_near_two_weeks: Double?,
        var large_trader_stock_proportion_400_near_three_weeks: Double?,
        var large_trader_stock_proportion_400_near_four_weeks: Double?,
        var large_trader_stock_proportion_1000_near_one_week: Double?,
        var large_trader_stock_proportion_1000_near_two_weeks: Double?,
        var large_trader_stock_proportion_1000_near_three_weeks: Double?,
        var large_trader_stock_proportion_1000_near_four_weeks: Double?,
        val PE_ratio_estimate: Double?,
        val gross_margin: Double?,
        val dividend_yield: Double?,
        val nearly_one_month_income_yoy: Double?,
        val nearly_two_months_income_yoy: Double?,
        val nearly_three_months_income_yoy: Double?,
        val income_mom: Double?,
    ) : Serializable

}
