/*
 * Holds one target's price and chip figures; most prices and ratios are nullable, while volume and
 * both five-day net buy/sell counts are non-null Ints.
 */
package android.liqi.com.library.cmoney.client.model

/**
 * Volume, prices, updown and both updown ratios are var and can be changed in place; target, name
 * and the trader and investor figures are fixed.
 */
data class StockChipsAnalysis(
    val target: String,
    var volume: Int,
    var close: Double?,
    var updownRatio: Double?,
    val name: String,
    var updown: Double?,
    var open: Double?,
    var hight: Double?,
    var low: Double?,
    var thisWeekUpdownRatio: Double?,
    val largeTraderTradeRatio: Double?,
    val foreign_investor_net_buy_sell_near_five_days: Int,
    val foreign_investors_shareholding_ratio: Double?,
    val investment_trust_buy_sell_near_five_days: Int,
    val investment_trust_shareholding_ratio: Double?
)
