package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.toDate
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.Date

data class DtNoObject(
        @SerializedName("DtNo")
        val dtNo: Int
) {
    sealed class InternationalChart {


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
             * Reads one positional row in the index layout listed above WeeklyChart. Every field
             * except the date stays a string.
             */
            class Deserializer : JsonDeserializer<InternationalChart.WeeklyChart?> {
                override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): WeeklyChart? {
                    // A null element gives a null chart rather than an exception. A non-array
                    // element throws from asJsonArray.
                    return json?.asJsonArray?.let {

                        // Array positions are not in constructor order. Index 8, 9 and 10 (volume,
                        // change, change ratio) come before the moving averages at 5 to 7, then
                        // 14, 13 and 15 for the MACD values, then K and D at 11 and 12. The row
                        // needs at least 16 elements. Index 0 is parsed as yyyyMMdd, and a null
                        // result from toDate throws through the non-null assertion.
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


    }
}
