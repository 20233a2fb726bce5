/*
 * Defines typed records for rows of numbered API datasets, plus a sealed chart hierarchy whose
 * daily, weekly and monthly rows are built from positional JSON arrays. Most records are plain
 * value holders that keep figures as Strings, so callers must parse them before doing arithmetic;
 * a few use Float, Double or Int, nullable fields or default values. Chart data goes from a Gson
 * JsonElement into a subclass's nested Deserializer, which reads fixed array indexes and turns
 * column 0 into a Date with the toDate extension. The result can be read through the
 * InternationalChart base type. No state is shared between records or deserializers, and no call
 * order is required.
 */
package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.toDate
import android.liqi.com.library.utility.EnumHelper
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.Serializable
import java.lang.reflect.Type
import java.util.Date

/**
 * This class has no members of its own and acts only as a namespace. The nested classes are not
 * inner, so each one is built without a DtNoObject instance, for example
 * DtNoObject.Data2106530(code, name).
 */
class DtNoObject {

    /**
     * A code and name pair. As a data class, two instances are equal when both Strings match,
     * which makes it usable as a map key or for de-duplicating lists.
     */
    data class Data2106530(
        val code: String,
        val name: String
    )

    /**
     * Six Boolean flags come first, then String figures. Only the flags can be tested directly;
     * every recent-days, ratio and YoY value must be parsed before it can be compared or summed.
     */
    data class Data3750389(
        val code: String,
        val isNineLight: Boolean,
        val isFiveLight: Boolean,
        val isFourSeason: Boolean,
        val isLocalForeignBuy: Boolean,
        val isThreeDimension: Boolean,
        val isGreenForest: Boolean,
        val recent1DaySCR: String,
        val recent5DaySCR: String,
        val recent10DaySCR: String,
        val recent20DaySCR: String,
        val recent60DaySCR: String,
        val recent1DayInvestmentTrustNetBuySell: String,
        val recent10DayInvestmentTrustNetBuySell: String,
        val recent1DayforeignInvestorsNetBuySell: String,
        val recent10DayforeignInvestorsNetBuySell: String,
        val recent4SeasonPERatio: String,
        val monthIncomesYoY: String,
        val monthIncomesYoYAccumulation: String,
        val shareCapitalIn100M: String
    )

    // Nested data holder types, each wrapping a set of values for one kind of API data.
    data class Data4238973(
        val code: String
    )
    /**
     * One dated row of four buy/sell figures. The date is a typed Date while the figures stay
     * Strings, so a chart plotting these rows has to convert each value itself.
     */
    data class Data4160819(
        val date: Date, // 日期
        val major: String, // 主力買賣超
        val corporation: String, // 法人戶買賣超
        val bigInvestors: String, // 大戶買賣超
        val smallInvestors: String // 小戶買賣超
    )
    /**
     * Same shape as Data4160819: one Date and four String figures. The two classes are still
     * distinct types, so their rows cannot be mixed in one typed list without a common supertype.
     */
    data class Data4029982(
        val date: Date,
        val foreign: String, // 外資買賣超
        val investment: String, // 投信買賣超
        val dealer: String, // 自營商買賣超
        val dealerHedging: String // 自營商避險
    )
    /**
     * Dated margin and short-selling row. DayTradeRatio keeps its capitalised name as declared.
     * Any code that reads the fields by name, such as reflection-based mapping, must use that
     * exact spelling.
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
    /**
     * Dated monthly income row whose change and growth ratios are Strings. A ratio such as "12.5"
     * has to be parsed before sorting, because String order puts "9" after "12.5".
     */
    data class Data4172860(
        val date: Date, // 日期
        val monthIncome: String, // 單月營收
        val monthIncomeChangeRatio: String, // 單月營收月增率
        val monthIncomeGrowInYearRatio: String, // 單月營收年增率
        val totalMonthIncomeGrowRatio: String // 累計營收年增率
    )

    /**
     * Only yearMonth is required. A Kotlin call that omits the other arguments gets empty Strings
     * and 0f for yearGrowRatio. Because yearGrowRatio is a Float, a zero here cannot be told apart
     * from a real 0% growth.
     */
    data class Data5456625(
            val yearMonth: Date,
            val monthRevenue: String = "", // 月營收
            val totalMonthRevenue: String = "", // 累計月營收
            val monthGrowRatio: String = "", // 月營收公司成長率
            val yearGrowRatio: Float = 0f // 年營收公司成長率
    )

    /**
     * year is kept as a String rather than a number or Date, so ordering rows by year relies on
     * String comparison. That comparison only matches numeric order while all values have the same
     * number of digits.
     */
    data class Data5450293(
            val year: String,
            val EPSSeason: String, // 單季EPS
            val EPSAccumulationYear: String, // 累計EPS
            val EPSYearGrowRatio: String // 年EPS成長率
    )

    /**
     * Company-level EPS and income figures, all non-null Strings. Every argument is required when
     * constructing an instance.
     */
    data class Data5450453(
            val code: String, // 公司代號
            val name: String, // 公司名稱
            val EPSNearYear: String, // 近四季EPS
            val EPSGrowRatio: String,
            val EPSNearTwoYear: String,
            val totalEPSNearYear: String,
            val accumulationIncomePositiveGrow: String,
            val monthIncomeNearMonth: String,
            val monthIncomeNearTwoMonth: String,
            val monthGrowRatio: String,
            val yearGrowRatio: String
    )

    /**
     * Dated price and open-interest row with snake_case property names alongside camel-cased ones
     * such as amount. Names are kept exactly as declared because data class component order and
     * toString follow this declaration order.
     */
    data class Data3029257(
        val date: Date,
        val open: String,
        val high: String,
        val low: String,
        val close: String,
        val volume: String,
        val foreign_investor_open_interest: String,
        val foreign_investor_net_buy_sell: String,
        val dealer_open_interest_MTX: String,
        val investment_trust_open_interest_MTX: String,
        val foreign_investor_open_interest_MTX: String,
        val retail_investors_open_interest_MTX: String,
        val amount: String
    )

    /**
     * Close, PERatio and five EPSEstimate variants on one date, all Strings. The numeric suffixes
     * are part of the property names as declared.
     */
    data class Data5334393(
        val date: Date,
        val close: String,
        val PERatio: String,
        val EPSEstimate: String,
        val EPSEstimate5: String,
        val EPSEstimate10: String,
        val EPSEstimate15: String,
        val EPSEstimate20: String,
        val EPSEstimate25: String
    )

    // Nested data classes that hold date-based and per-share financial values.
    data class Data6151741(val code: String,
                           val name: String,
                           val EPSNear1S : String,
                           val EPSNearYear : String,

                           val EPSNear2To5S : String,
                           val EPSGrowRatio_1 : String,
                           val EPSGrowRatio_2 : String,
                           val accumulationIncomePositiveGrow : String,

                           val monthIncomeNearMonth : String,
                           val monthIncomeNearTwoMonth : String,
                           val monthGrowRatio : String,
                           val yearGrowRatio : String,

                           val EPSNearTwoYear : String,
                           val EPSNear9S : String,
                           val EPSNear5S : String)

    /**
     * Dated close, PBRatio and five book-value figures, all Strings. As with Data5334393, the
     * numeric suffixes are only part of each name.
     */
    data class Data5457255(val date: Date,
                           val close: String,
                           val PBRatio: String,
                           val BookValuePerShare: String,
                           val BookValuePerShare08: String,
                           val BookValuePerShare16 : String,
                           val BookValuePerShare24 : String,
                           val BookValuePerShare32 :String)

    // Nested data holder types for stock price, season earnings, PER and large trader statistics.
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
     * Dated MA20, recent EPS, close and five-year PER bounds, all Strings. A caller comparing
     * close with the PER bounds must parse all three first.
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
     * Unlike most records here, PERNear4Season and recentClose are non-null Floats, so they can be
     * used in arithmetic without parsing.
     */
    data class Data5788900(
            val code: String,
            val PERNear4Season: Float,
            val recentClose: Float
    )

    /**
     * A yearSeason String with a Float epsNear4Season. Sorting rows by season depends on how
     * yearSeason is formatted, because it is compared as text.
     */
    data class Data4305797(
            val yearSeason: String,
            val epsNear4Season: Float
    )


    /**
     * Dated monthly average price and PER, both non-null Floats.
     */
    data class Data6344353(
            val date: Date,
            val monthAvgPrice: Float,
            val per: Float
    )

    // Data6274632 is a record of stock trading and shareholding figures, with large-trader
    // trade, cost and holding proportions over the past one to four weeks, plus valuation
    // and income ratios.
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

    /**
     * Unlike Data6274632, only the first proportion field is var; all others are val, so changes
     * after construction are limited to that one field. Trade counts are Int? here but Double? in
     * Data6274632, so values moving between the two need conversion. Serializable works because
     * every property type is itself serializable.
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

    // Nested data holder for daily foreign, investment and dealer trading figures.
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

    /**
     * Dated OHLC row where every figure, including volume, is a non-null Double.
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
     * Only date is required. name and category default to "", and the numeric fields default to
     * null, so a Kotlin call can pass just the values it has. Readers must treat null as absent
     * rather than zero.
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

    /**
     * Holds one data class per dataset, each named after its numeric id. In Data6389661 the three
     * depository fields are 0.0f unless passed, and the nullable fields may be null.
     */
    //6389661 千張大量比重期間數據現值比
    data class Data6389661(
        val date: Date,
        val over400LotConsolidationRatio: Double,
        val over1000LotConsolidationRatio: Double,
        val majorTradeAmount: Double,
        val capitalStock: Double,
        val numberOfPeople: Int,
        val over400trade: Int,
        val over1000trade: Int,
        val close: Double,
        val majorShareholdingRatio: Double,
        val majorTradeAmountOnFriday: Int,
        val majorTradeToatal: Int?,
        val majorTradeToatalEndOfWeek: Double?,
        val xValue: Double?,
        val moreThan400: Int?,
        val moreThan1000: Int?,
        val depositoryChange: Float = 0.0f,
        val weekDepositoryUpDown: Float = 0.0f,
        val depositoryChangeOver1: Float = 0.0f,
    )

    //6386271 歷史月營收
    data class Data6386271(
        val date: Date,
        val monthIncome: Double,
        val monthIncomeYoY: Double,
        val monthIncomeChangeRatio: Double
    )

    /**
     * Dated close plus large and small investor ratios at four lot thresholds, all non-null
     * Doubles. Each threshold has one large and one small field, in the same declaration order.
     */
    data class Data6386207(
        val date: Date,
        val largeInvestorOver400LotConsolidationRatio: Double,
        val smallInvestorsOver400LotConsolidationRatio: Double,
        val largeInvestorOver600LotConsolidationRatio: Double,
        val smallInvestorsOver600LotConsolidationRatio: Double,
        val largeInvestorOver800LotConsolidationRatio: Double,
        val smallInvestorsOver800LotConsolidationRatio: Double,
        val largeInvestorOver1000LotConsolidationRatio: Double,
        val smallInvestorsOver1000LotConsolidationRatio: Double,
        val close: Double
    )

    /**
     * Sealed, so DailyChart, WeeklyChart and MonthlyChart are the only subclasses. A when over
     * InternationalChart can be exhaustive without an else branch.
     */
    sealed class InternationalChart {

        // Every shared property except date is a String, so chart code must parse prices and
        // indicators. Each subclass has to override all sixteen.
        abstract val close: String
        abstract val date: Date
        abstract val dif_12_26: String
        abstract val dif_macd: String
        abstract val d_9: String
        abstract val high: String
        abstract val k_9: String
        abstract val low: String
        abstract val ma5: String
        abstract val ma10: String
        abstract val ma20: String
        abstract val open: String
        abstract val macd_9: String
        abstract val updown: String
        abstract val updownRatio: String
        abstract val volume: String

        // One day of chart data, built from a JSON array by Deserializer.
        data class DailyChart(
            override val date: Date,
            override val open: String,
            override val high: String,
            override val low: String,
            override val close: String,
            override val volume: String,
            override val updown: String,
            override val updownRatio: String,
            override val ma5: String,
            override val ma10: String,
            override val ma20: String,
            override val macd_9: String,
            override val dif_12_26: String,
            override val dif_macd: String,
            override val k_9: String,
            override val d_9: String,
            val rsi_5: String,
            val rsi_10: String
        ) : InternationalChart() {
            /**
             * Turns one JSON array into a DailyChart when Gson is set up to use it for that type.
             * Only the array elements are read.
             */
            class Deserializer : JsonDeserializer<DailyChart> {
                /**
                 * Returns null for a null element. A non-array element makes Gson's asJsonArray
                 * throw IllegalStateException. A missing index throws IndexOutOfBoundsException,
                 * and a JSON null in a read column makes asString throw.
                 */
                override fun deserialize(
                    json: JsonElement?,
                    typeOfT: Type?,
                    context: JsonDeserializationContext?
                ): DailyChart? {
                    // The let block runs only for a non-null array. Any failure inside it, such as
                    // a date that toDate cannot parse (the !! then throws NullPointerException),
                    // ends the call with an exception rather than a null result.
                    return json?.asJsonArray?.let {
                        // Named arguments map each column to its property regardless of
                        // constructor order. For example, element 9 becomes volume and element 17
                        // becomes macd_9, even though the constructor lists volume sixth. At least
                        // 19 elements are needed, since index 18 is read.
                        DailyChart(
                            date = it[0].asString.toDate("yyyyMMdd")!!,
                            open = it[1].asString,
                            high = it[2].asString,
                            low = it[3].asString,
                            close = it[4].asString,
                            ma5 = it[5].asString,
                            ma10 = it[6].asString,
                            ma20 = it[7].asString,

                            // it[8] is not used
                            volume = it[9].asString,
                            updown = it[10].asString,
                            updownRatio = it[11].asString,

                            k_9 = it[12].asString,
                            d_9 = it[13].asString,
                            rsi_5 = it[14].asString,
                            rsi_10 = it[15].asString,

                            dif_12_26 = it[16].asString,
                            macd_9 = it[17].asString,
                            dif_macd = it[18].asString
                        )
                    }
                }
            }
        }

        /**
         * 0:Date, 1:開盤價, 2:最高價, 3:最低價, 4:收盤價, 5:MA5, 6:MA10,
         * 7:MA20, 8:成交量, 9:昨天漲跌, 10:昨天漲跌比率(%), 11:日k,
         * 12:日D,
         * 13:dif線(12天ema-26天ema),
         * 14:Macd柱狀值,
         * 15:MACD(8日dif)
         */
        data class WeeklyChart(

                override val date:Date,

                /**開盤價*/
                override val open: String,

                /**最高價*/
                override val high: String,

                /**最低價*/
                override val low: String,

                /**收盤價*/
                override val close: String,

                /**成交量*/
                override val volume: String,

                /**昨天漲跌*/
                override val updown: String,

                /**昨天漲跌比率(%)*/
                override val updownRatio: String,

                /**開盤價5日簡單移動平均值(MA5)*/
                override val ma5: String,

                /**開盤價10日簡單移動平均值(MA10)*/
                override val ma10: String,

                /**開盤價20日簡單移動平均值(MA20)*/
                override val ma20: String,

                /**Macd柱狀值*/
                override val macd_9: String,

                /**dif線(12天ema-26天ema)*/
                override val dif_12_26: String,

                /**MACD(8日dif)*/
                override val dif_macd: String,

                /**日k*/
                override val k_9: String,

                /**日D*/
                override val d_9: String

        ) : InternationalChart() {
            /**
             * The deserializer's type argument is the nullable WeeklyChart?, so Gson may receive
             * null from it for a null element.
             */
            class Deserializer : JsonDeserializer<InternationalChart.WeeklyChart?> {
                /**
                 * Reads 16 columns, indexes 0 to 15, in the layout listed in the KDoc above
                 * WeeklyChart. Fewer elements throw IndexOutOfBoundsException.
                 */
                override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WeeklyChart? {
                    // A null json gives null; a non-array element makes Gson's asJsonArray throw
                    // IllegalStateException.
                    return json?.asJsonArray?.let {

                        // The arguments are positional, so their order must match the constructor,
                        // not the column order. For example, the sixth argument is it[8] (volume),
                        // and it[14] goes to macd_9 while it[13] goes to dif_12_26. Swapping two
                        // lines here would silently store the wrong indicator in a property.
                        DtNoObject.InternationalChart.WeeklyChart(
                                it[0].asString.toDate("yyyyMMdd")!!,
                                it[1].asString,
                                it[2].asString,
                                it[3].asString,
                                it[4].asString,
                                it[8].asString,
                                it[9].asString,
                                it[10].asString,
                                it[5].asString,
                                it[6].asString,
                                it[7].asString,
                                it[14].asString,
                                it[13].asString,
                                it[15].asString,
                                it[11].asString,
                                it[12].asString
                        )
                    }

                }
            }
        }

        // Monthly chart row; the date column is formatted as `yyyyMM`.
        data class MonthlyChart(
                override
                val date: Date,
                override
                val `open`: String,
                override
                val high: String,
                override
                val low: String,
                override
                val close: String,
                override
                val volume: String,
                override
                val updown: String,
                override
                val updownRatio: String,
                override
                val ma5: String,
                override
                val ma10: String,
                override
                val ma20: String,
                override
                val macd_9: String,
                override
                val dif_12_26: String,
                override
                val dif_macd: String,
                override
                val k_9: String,
                override
                val d_9: String
        ) : InternationalChart(
        ) {

            /**
             * The annotation applies only to this nested class and has no effect on how
             * deserialize runs.
             */
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            class Deserializer : JsonDeserializer<MonthlyChart> {

                // The JSON array columns are not in constructor order.
                override
                /**
                 * Uses the same column layout as WeeklyChart but parses the date with the
                 * month-only pattern. It reads each column into a local first, then passes the
                 * locals in constructor order.
                 */
                fun deserialize(
                        json: JsonElement?,
                        typeOfT: Type?,
                        context: JsonDeserializationContext?
                ): MonthlyChart? {
                    // A null element returns null here instead of failing later on the array
                    // access.
                    json ?: return null
                    // A non-array element makes Gson's asJsonArray throw IllegalStateException, so
                    // the call fails with that exception rather than returning null.
                    val chart = json.asJsonArray ?: return null

                    // Column 0 is parsed with "yyyyMM", for example "202403". If toDate returns
                    // null, the !! throws NullPointerException and the whole row fails.
                    val date = chart[0].asString.toDate(
                            "yyyyMM"
                    )!!
                    val open = chart[1].asString
                    val high = chart[2].asString
                    val low = chart[3].asString
                    val close = chart[4].asString
                    val ma5 = chart[5].asString
                    val ma10 = chart[6].asString
                    val ma20 = chart[7].asString
                    // Volume sits at index 8, after the three moving averages at 5 to 7, not next
                    // to the prices.
                    val volume = chart[8].asString
                    val updown = chart[9].asString
                    val updownRatio = chart[10].asString
                    // k_9 and d_9 come before the MACD columns in this layout, at 11 and 12.
                    val k_9 = chart[11].asString
                    val d_9 = chart[12].asString
                    // Index 13 is the dif line, 14 the MACD bar value (macd_9) and 15 dif_macd.
                    // This matches the weekly mapping.
                    val dif_12_26 = chart[13].asString
                    val macd_9 = chart[14].asString
                    val dif_macd = chart[15].asString

                    // Positional order here is date, OHLC, volume, updown, updownRatio, the MAs,
                    // macd_9, dif_12_26, dif_macd, k_9, d_9. Reordering these arguments would swap
                    // same-typed String values without any type error.
                    return MonthlyChart(date, open, high, low, close, volume, updown, updownRatio, ma5, ma10, ma20, macd_9, dif_12_26, dif_macd, k_9, d_9)
                }
            }

        }

    }

    // Nested data holders for dated trading and performance records.
    data class Data6887074 (
        val date: Date,
        val declineRisk: String,
        val sparkDeclineRisk: String
    )

    /**
     * Dated ROI and net value pairs, each with a spark counterpart, all Strings.
     */
    data class Data5829139 (
        val date: Date,
        val cumulativeROI: String,
        val sparkCumulativeROI: String,
        val netValue: String,
        val sparkNetValue: String
    )

    /**
     * transactionSignal is typed as EnumHelper.Transaction rather than a String, unlike the other
     * fields. Building an instance therefore needs a value of that type.
     */
    data class Data5826558 (
        val date: Date,
        val transactionSignal: EnumHelper.Transaction,
        val price: String,
        val realizedProfit: String,
        val open: String,
        val recoverPrice: String
    )

    /**
     * close, upDownRatio and realizedProfit are var and can be updated in place. Because data
     * class equals and hashCode include them, changing one alters the hash of an instance already
     * stored in a HashSet or used as a HashMap key. buyRating is the only nullable field.
     */
    data class Data5212852 (
        val date: Date,
        val open: Double,
        val high: Double,
        val low: Double,
        var close: Double,
        var upDownRatio: Double,
        val tradingSignal: String,
        val lastPrice: Double,
        var realizedProfit: Double,
        val buyRating: Double?,
        val newestSignal: String
    )

    /**
     * Holds the nested Data6842953 record. Every field there, even prices, ratios and rates, is a
     * non-null String with no default, so numbers must be parsed before any arithmetic.
     */
    // Per-stock transaction and spark performance figures.
    data class Data6842953(
        val code: String,
        val name: String,
        val lastTransactionBuyDate: String,
        val lastTransactionSellDate: String,
        val lastTransactionHoldingDuration: String,
        val lastTransactionROI: String,
        val latestSignal: String,
        val recommendRank: String,
        val lastPrice: String,
        val change: String,
        val changeRatio: String,
        val volume: String,
        val winRateLast5Years: String,
        val spark5YearsAROI: String,
        val spark5YearsASD: String,
        val spark5YearsASR: String,
        val sparkPerformanceLast4Seasons: String,
        val sparkBuyHoldPerformanceLast4Seasons: String,
        val sparkWinRateLast4Seasons: String,
        val sparkMakeProfitFactorLast4Seasons: String
    )

    /**
     * Four season columns, each paired by suffix 1 to 4 with a revenue and a margin YOY figure.
     * Index n of yearSeason belongs with the same n of the other two groups.
     */
    data class Data8826893(
        val code: String,
        val companyName: String,
        val companyFullName: String,
        val classificationTW: String,
        val shareCapital: String,
        val shareCapitalSize: String,
        val yearSeason1: String,
        val yearSeason2: String,
        val yearSeason3: String,
        val yearSeason4: String,
        val netOperatingRevenue1: String,
        val netOperatingRevenue2: String,
        val netOperatingRevenue3: String,
        val netOperatingRevenue4: String,
        val operatingProfitMarginYOY1: String,
        val operatingProfitMarginYOY2: String,
        val operatingProfitMarginYOY3: String,
        val operatingProfitMarginYOY4: String
    )

    /**
     * exDividendDay and exRightDay are nullable Dates, so readers must handle null before
     * formatting them. The dividend amounts are non-null Floats.
     */
    data class Data8032584(
        val year: String,
        val yearSeason: String,
        val exDividendDay: Date?,
        val exRightDay: Date?,
        val exDividendCash: Float,
        val exRightStock: Float,
        val totalDividend: Float
    )

    /**
     * One close price per yearSeason, as a non-null Float.
     */
    data class Data8114943(
        val yearSeason: String,
        val close: Float,
    )

    /**
     * The three profit figures are nullable Floats with no default. directorShareholdingRatio
     * defaults to null, so Kotlin callers may omit it.
     */
    data class Data5212396(
        val code: String,
        val otherProfitAndLoss: Float?,
        val nonBusinessExpenditure: Float?,
        val profitMargin: Float?,
        //董監持股比例
        val directorShareholdingRatio:Float? = null
    )

    /**
     * Both day counts are Int? and may be null. Code summing or averaging them has to skip or
     * replace nulls.
     */
    data class Data10919380(
        val yearSeason: String,
        val fillDividendCashDay: Int?,
        val fillDividendStockDay: Int?,
    )

    /**
     * Every field is nullable, including year. fillInterestDays is a String? while the matching
     * ten-year average fillInterestDays10YearAvg is a Float?, so comparing the two needs a parse
     * step.
     */
    data class Data14131190(
        val year: String?,
        val totalCashDividend10YearAvg: Float?,
        val closePrice: Float?,
        val fillInterestDays10YearAvg: Float?,
        val totalCashDividend: Float?,
        val totalStockDividend: Float?,
        val totalDividend: Float?,
        val fillInterestDays: String?,
        val totalDividend10YearAvg: Float?,
    )
}
