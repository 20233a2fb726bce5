/*
 * Holds response models for the portal API, plus Gson deserializers that turn positional JSON
 * arrays into time-stamped objects. Each nested Deserializer reads its array by index. Element 1
 * holds seconds since the epoch and is scaled to milliseconds for a Date. The later elements are
 * read as strings in a fixed order, and element 0 is never read. Gson uses these deserializers
 * only when they are registered as type adapters for the matching class. ApiUseType gives each
 * data feed an integer code.
 */
package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.formatString

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.Date

/**
 * Only WaveBand, KBar (and through it TAIEXLongShort), StockStethoscope and OptionStethoscope
 * extend this sealed class. The other nested classes are only namespaced inside it.
 */
sealed class CMPortalObject {
    /**
     * Every field is a String, so numeric quotes stay as text and callers must parse them
     * themselves.
     */
    data class InstantGroup_38(
        val code: String,
        val volume:String,
        val close:String,
        val updownRatio:String,
        val updown:String,
        val hight:String,
        val low:String,
        val thisWeekUpdownRatio:String)

    /**
     * isActive is the only non-string field here and is kept as a raw Int.
     */
    data class SignalStatus_30(val commKey: String,
                               val conditionId: String,
                               val isActive: Int
    )

    open class PickStock {
        /**
         * The properties are mutable vars holding Int signal values, so an instance can be updated
         * in place after it is built.
         */
        data class GetSignals(val code: String,
                              var classic_large_trader:Int,
                              var steady_large_trader:Int,
                              var month_income_reach_a_record_high:Int,
                              var volume_is_more_than_1000:Int,
                              var volume_is_less_than_1000:Int,
                              var up_three_consecutive_days:Int,
                              var yoy_is_more_than_10_percent:Int,
                              var yoy_is_more_than_20_percent:Int,
                              var gross_margin_more_than_5_percent:Int,
                              var gross_margin_more_than_10_percent:Int,
                              var dividend_yield_more_than_3_percent:Int,
                              var foreign_investors_buy_for_days:Int,
                              var foreign_investors_sell_for_days:Int,
                              var investment_trust_buy_for_days:Int,
                              var investment_trust_sell_for_days:Int,
                              var major_long_recently:Int
        )
    }

    open class EnergyNameUnit(val nearMonth:String,val nearWeek:String,val  nextMonth:String,val nextWeek:String){
        override fun toString(): String {
            // The leading and trailing newlines keep each unit on its own line when it is embedded
            // in EnergyName's text.
            return "\nnearMonth: $nearMonth, nearWeek: $nearWeek, nextMonth: $nextMonth, nextWeek: $nextWeek\n"
        }
    }

    open class EnergyName(val earlyTrading: EnergyNameUnit, val middayTrading: EnergyNameUnit) {
        /**
         * Because each unit's toString starts and ends with a newline, the output reads "\n早盤:
         * \nnearMonth: …\n午盤: \nnearMonth: …\n\n", and the midday label lands on its own line.
         */
        override fun toString(): String = "\n早盤: $earlyTrading" +
                "午盤: $middayTrading\n"
    }


    open class WaveBand(val date: Date,
                        val value:String): CMPortalObject(){
        class Deserializer : JsonDeserializer<WaveBand> {
            /**
             * The ?. only guards a null json. In Gson, asJsonArray throws on a non-array element,
             * and indexing past the array's size throws as well.
             */
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WaveBand? {
                return json?.asJsonArray?.let {
                    // element 1 holds the timestamp in seconds
                    val date = Date(it[1].asString.toLong() * 1_000L)
                    // The array needs at least three elements. Element 0 is skipped.
                    val value = it[2].asString

                    WaveBand(date, value)
                }
            }
        }
    }

    open class KBar(val date: Date,
                     val updown:String,
                     val open: String,
                     val high:String,
                     val low:String,
                     val close:String,
                     val volume:String): CMPortalObject(){
        /**
         * Only the time of day is printed, so bars from different days can look identical in logs.
         */
        override fun toString(): String = "\ntime: ${date.formatString("HH:mm:ss")}, updown: $updown, open: $open, high: $high, low: $low, close: $close, volume: $volume"
        class Deserializer : JsonDeserializer<KBar> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): KBar? {
                return json?.asJsonArray?.let {
                    // The array must have at least eight elements. In this layout, updown comes
                    // right after the timestamp and before open.
                    val date = Date(it[1].asString.toLong() * 1_000L)
                    val updown = it[2].asString
                    val open = it[3].asString
                    val high = it[4].asString
                    val low = it[5].asString
                    val close = it[6].asString
                    val volume = it[7].asString

                    KBar(date, updown, open, high, low, close, volume)
                }
            }
        }
    }

    /**
     * The constructor order differs from KBar's, with updown near the end, so arguments are passed
     * to KBar by name position, not by order. It inherits KBar's toString, which leaves out
     * shortTermLongShort, longShortIndicator and updownRatio.
     */
    class TAIEXLongShort(date: Date,
                         val shortTermLongShort:String,
                         val longShortIndicator:String,
                         open: String,
                         high: String,
                         low: String,
                         close: String,
                         volume: String,
                         updown: String,
                         val updownRatio:String): KBar(date, updown, open, high, low, close, volume){
        class Deserializer: JsonDeserializer<TAIEXLongShort> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TAIEXLongShort? {
                return json?.asJsonArray?.let {
                    // This layout needs eleven elements. Here updown sits at index 9, whereas in
                    // KBar's array it is at index 2, so the two deserializers cannot share parsing
                    // code.
                    val date = Date(it[1].asString.toLong() * 1_000L)
                    val shortTermLongShort = it[2].asString
                    val longShortIndicator = it[3].asString
                    val open = it[4].asString
                    val high = it[5].asString
                    val low = it[6].asString
                    val close = it[7].asString
                    val volume = it[8].asString
                    val updown = it[9].asString
                    val updownRatio = it[10].asString

                    // The arguments follow this class's own constructor order, not KBar's.
                    TAIEXLongShort(date, shortTermLongShort, longShortIndicator, open, high, low, close, volume, updown,
                            updownRatio)
                }
            }
        }
    }

    /**
     * Unlike the other models, this class is final, so it cannot be subclassed the way KBar is by
     * TAIEXLongShort.
     */
    class StockStethoscope(val date: Date,
                           val electricStockPower: String,
                           val weightedStock50: String,
                           val mediumStock100: String,
                           val financialStockPower: String,
                           val sustainPower: String,
                           val sustainState: String): CMPortalObject(){

        override fun toString(): String = "\ntime: ${date.formatString("HH:mm:ss")}" +
                                            ", 電子力道: $electricStockPower" +
                                            ", 權值50: $weightedStock50" +
                                            ", 中型100: $mediumStock100" +
                                            ", 金融力道: $financialStockPower" +
                                            ", 支撐力道: $sustainPower" +
                                            ", 支撐狀態: $sustainState"
        class Deserializer : JsonDeserializer<StockStethoscope> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StockStethoscope? {
                return json?.asJsonArray?.let {
                    // The array must carry eight elements, with the sustain state as the last
                    // string.
                    val date = Date(it[1].asString.toLong() * 1_000L)
                    val electronic = it[2].asString
                    val weighted = it[3].asString
                    val medium = it[4].asString
                    val finance = it[5].asString
                    val sustain = it[6].asString
                    val state = it[7].asString

                    StockStethoscope(date, electronic, weighted, medium, finance, sustain, state)
                }
            }
        }
    }

    /**
     * The four contract-month fields mirror EnergyNameUnit's names but are separate strings here,
     * not a nested unit.
     */
    open class OptionStethoscope(val date: Date,
                            val nearMonth: String,
                            val nearWeek: String,
                            val nextMonth: String,
                            val nextWeek: String,
                            val trendPower: String,
                            val trendState: String,
                            val trendBand: String): CMPortalObject(){
        override fun toString(): String = "\ntime: ${date.formatString("HH:mm:ss")}" +
                ", 近月: $nearMonth" +
                ", 近週: $nearWeek" +
                ", 次月: $nextMonth" +
                ", 次週: $nextWeek" +
                ", 趨勢力道: $trendPower" +
                ", 趨勢文字: $trendState" +
                ", 趨勢波段: $trendBand"

        class Deserializer : JsonDeserializer<OptionStethoscope> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): OptionStethoscope? {
                return json?.asJsonArray?.let {
                    // The array must carry nine elements, with trendBand last at index 8.
                    val date = Date(it[1].asString.toLong() * 1_000L)
                    val nearMonth = it[2].asString
                    val nearWeek = it[3].asString
                    val nextMonth = it[4].asString
                    val nextWeek = it[5].asString
                    val trendPower = it[6].asString
                    val trendState = it[7].asString
                    val trendBand = it[8].asString

                    OptionStethoscope(date, nearMonth, nearWeek, nextMonth, nextWeek, trendPower, trendState, trendBand)
                }
            }
        }
    }

    /**
     * The type codes run 1 to 13 in declaration order, so each code equals ordinal + 1. Adding an
     * entry out of order breaks that relation for any code that relies on it.
     */
    enum class ApiUseType(val type:Int){
        TAIEX_LongShort(1),
        /**
         * Inside this enum, the name StockStethoscope resolves to this constant, not to the nested
         * model class of the same name.
         */
        StockStethoscope(2),
        OptionsStethoscope(3),
        TAIEX_OneMinuteK(4),
        EXF_OneMinuteK(5),
        FXF_OneMinuteK(6),
        TXF_OneMinuteK(7),
        TXF_FiveMinutesK(8),
        FiveMinuteWaveBand(9),
        /**
         * The _PM entries pair with earlier feeds by name but have their own distinct codes.
         */
        OptionStethoscope_PM(10),
        TXF_OneMinuteK_PM(11),
        TXF_FiveMinutesK_PM(12),
        FiveMinuteWaveBand_PM(13)

    }
}
