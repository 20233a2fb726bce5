package android.liqi.com.library.cmoney.client.model.api

import android.liqi.com.library.extension.toDate
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class DtNoObject {

    sealed class InternationalChart {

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

            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            class Deserializer : JsonDeserializer<MonthlyChart> {

                // The JSON array columns are not in constructor order.
                override
                fun deserialize(
                        json: JsonElement?,
                        typeOfT: Type?,
                        context: JsonDeserializationContext?
                ): MonthlyChart? {
                    // A null element maps to a null row rather than an exception.
                    json ?: return null
                    val chart = json.asJsonArray ?: return null

                    // The toDate result is nullable, and `!!` makes a first column that doesn't
                    // parse as yyyyMM (such as "202403") throw, failing the row instead of
                    // yielding a null date.
                    val date = chart[0].asString.toDate(
                            "yyyyMM"
                    )!!
                    // Indexes 0–15 must all be present as JSON primitives, so an array with fewer
                    // than 16 elements throws here.
                    val open = chart[1].asString
                    val high = chart[2].asString
                    val low = chart[3].asString
                    val close = chart[4].asString
                    val ma5 = chart[5].asString
                    val ma10 = chart[6].asString
                    val ma20 = chart[7].asString
                    val volume = chart[8].asString
                    val updown = chart[9].asString
                    val updownRatio = chart[10].asString
                    val k_9 = chart[11].asString
                    val d_9 = chart[12].asString
                    val dif_12_26 = chart[13].asString
                    val macd_9 = chart[14].asString
                    val dif_macd = chart[15].asString

                    // Arguments are positional, so column index and constructor slot differ.
                    // Column 8 (volume) is the sixth argument, and columns 5–7 go in after
                    // updownRatio. Keep both orders in step when adding columns.
                    return MonthlyChart(date, open, high, low, close, volume, updown, updownRatio, ma5, ma10, ma20, macd_9, dif_12_26, dif_macd, k_9, d_9)
                }
            }

        }

    }
}
