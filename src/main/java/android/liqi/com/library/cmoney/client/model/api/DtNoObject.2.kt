package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

// Nested data holder types, each wrapping a set of values for one kind of API data.
class DtNoObject {
    data class Data4238973(
        val code: String
    )
    /**
     * Only the date is typed; the four net buy/sell values are plain Strings and are never checked
     * as numbers.
     */
    data class Data4160819(
        val date: Date, // 日期
        val major: String, // 主力買賣超
        val corporation: String, // 法人戶買賣超
        val bigInvestors: String, // 大戶買賣超
        val smallInvestors: String // 小戶買賣超
    )
    data class Data4029982(
        val date: Date,
        val foreign: String, // 外資買賣超
        val investment: String, // 投信買賣超
        val dealer: String, // 自營商買賣超
        val dealerHedging: String // 自營商避險
    )
    /**
     * Every figure, ratios included, is held as a String rather than a number, so it must be
     * parsed before any arithmetic or comparison.
     */
    data class Data4030055(
        val date: Date, // 日期
        val marginTradingChange: String, // 融資增減
        val marginTrading: String, // 融資餘額
        val shortSellingChange: String, // 融券增減
        val shortSelling: String, // 融券餘額
        val marginFinancingRatio: String, // 資券比
        val DayTradeRatio:String // 當沖比
    )
    data class Data4172860(
        val date: Date, // 日期
        val monthIncome: String, // 單月營收
        val monthIncomeChangeRatio: String, // 單月營收月增率
        val monthIncomeGrowInYearRatio: String, // 單月營收年增率
        val totalMonthIncomeGrowRatio: String // 累計營收年增率
    )
}
