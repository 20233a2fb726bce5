package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable

// Data6274632 is a nested data holder carrying a set of quote, trading,
// shareholding and income figures.
data class DtNoObject(
    val file_url: String
){
    /**
     * Only code and name are required, and any figure may be null. Because this is a data class,
     * equals and hashCode cover every field, including the var ones, so changing close or volume
     * after the object is put in a HashSet or used as a map key means it can no longer be found
     * there. A Kotlin nested class holds no reference to an outer DtNoObject, so serializing this
     * never pulls in file_url. With no serialVersionUID declared, adding, removing or retyping a
     * field stops earlier serialized copies from deserializing.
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
    ):Serializable
}
