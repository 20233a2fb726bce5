package android.liqi.com.library.cmoney.client.model.api

import java.io.Serializable

/**
 * DtNoObject only holds the nested record. Data6274632 is not marked inner, so it carries no
 * reference to a DtNoObject and can be serialized even though DtNoObject is not Serializable. No
 * serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding, removing or retyping a property stops older serialized copies from loading. No parameter
 * has a default, so every field, including null ones, must be passed to the constructor. equals
 * and hashCode cover the var properties too, so changing one changes the record's hash.
 */
class DtNoObject {
    /**
     * Serializable record of stock quote, shareholding and large-trader figures,
     * where each value may be absent.
     */
    data class Data6274632(
        val code: String?,
        val name: String?,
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
