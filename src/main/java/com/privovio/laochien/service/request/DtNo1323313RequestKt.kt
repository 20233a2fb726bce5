/*
 * Loads the table numbered 13233313 for a target and parses each row into a DtNo13233313 with
 * dates, ratios and an amount. The list is then reported both to a callback and to the given
 * continuation. Parsing here sits inside a try block, so any exception from reading a row turns
 * the whole response into a Result.Error.
 */
package com.privovio.laochien.service.request

import com.privovio.laochien.model.DtNo13233313
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.DtNoService
import com.privovio.laochien.utils.Constant
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Resumes [cont] with the parsed rows and also hands them to [success].
 * Empty date fields at index 7 and 8 become null.
 */
fun requestDtNo13233313(retrofit: Retrofit, cont: Continuation<Result<List<DtNo13233313>>>, targetId: String, success: (List<DtNo13233313>) -> Unit) {
    val service = retrofit.create(DtNoService::class.java)
    // Only targetId varies between calls, and the rest of ParamStr is fixed.
    service.getDtNo(mapOf(
        "action" to "getdtnodata",
        "DtNo" to "13233313", //大盤指數
        "ParamStr" to "AssignID=${targetId};DTMode=0;DTRange=53;DTOrder=1;MajorTable=M678;MTPeriod=0;",
        "FilterNo" to "0",
        "AppId" to Constant.AppId.toString()
    )).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Result.Error(Exception(t.message)).also {
                cont.resume(it)
            }
        }
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            response.body()?.let {
                val out = mutableListOf<DtNo13233313>()
                val json = it.getAsJsonArray("Data")
                // One formatter is created per response and reused for every date column. It uses
                // the default time zone and is lenient, so an out-of-range day such as 32 rolls
                // into the next month instead of failing.
                val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                // Any exception thrown while reading rows skips success and ends in the catch
                // below, with no partial list. Examples are a ParseException from a malformed date
                // or an IndexOutOfBoundsException from a row shorter than nine cells.
                try {
                    json.forEach {
                        it.asJsonArray.let {
                            // Columns 0 to 6 are the date, the five depository ratios and the amount.
                            // The amount must be an integer string, so a value like "12.0" becomes 0.
                            out.add(
                                DtNo13233313(
                                    date = format.parse(it[0].asString) ?: Date(0),
                                    over100DepositoryRatio = it[1].asString.toDoubleOrNull() ?: 0.0,
                                    over200DepositoryRatio = it[2].asString.toDoubleOrNull() ?: 0.0,
                                    over400DepositoryRatio = it[3].asString.toDoubleOrNull() ?: 0.0,
                                    over1000DepositoryRatio = it[4].asString.toDoubleOrNull() ?: 0.0,
                                    below100DepositoryRatio = it[5].asString.toDoubleOrNull() ?: 0.0,
                                    depositoryAmount = it[6].asString.toIntOrNull() ?: 0,
                                    disableTradeStartDate = if (it[7].asString.isEmpty()) null else format.parse(it[7].asString),
                                    startTradingDate = if (it[8].asString.isEmpty()) null else format.parse(it[8].asString)
                                )
                            )
                        }
                    }
                    success(out)
                    Result.Success(out).also {
                        cont.resume(it)
                    }
                }catch (e : Exception){
                    // The original exception is kept here, unlike onFailure, which keeps only the
                    // message.
                    Result.Error(e).also {
                        cont.resume(it)
                    }
                }
            }?:kotlin.run {
                Result.Error(NullPointerException()).also {
                    cont.resume(it)
                }
            }

        }

    })
}
