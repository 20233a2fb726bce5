package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.toDate
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class DtNoObject {

    sealed class InternationalChart {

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
            class Deserializer : JsonDeserializer<DailyChart> {
                override fun deserialize(
                    json: JsonElement?,
                    typeOfT: Type?,
                    context: JsonDeserializationContext?
                ): DailyChart? {
                    // A null element yields null; a non-array element makes asJsonArray throw.
                    return json?.asJsonArray?.let {
                        // Columns are read by position, not name, and the array order differs from
                        // the constructor order: moving averages come before volume, and KD and
                        // RSI before the MACD fields. The array needs at least 19 elements or
                        // indexing throws.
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
    }
}
