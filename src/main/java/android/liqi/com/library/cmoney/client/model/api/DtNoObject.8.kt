package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable

// Data6274632 is a record of stock trading and shareholding figures, with large-trader
// trade, cost and holding proportions over the past one to four weeks, plus valuation
// and income ratios.
class DtNoObject {
    /**
     * Every field type is a String, Double or Int, so the whole record can go through Java
     * serialization. No serialVersionUID is declared, so adding, removing or retyping a
     * constructor field changes the computed one, and copies serialized before the change will
     * then fail to load. Only code and name are non-null, so every other figure needs a null
     * check. Most fields are var, and a data class builds equals and hashCode from every field, so
     * changing one after storing the record in a hash set or map key breaks lookup.
     */
    data class Data6274632(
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
        val income_mom: Double?
    ): Serializable

}
