/*
 * Fetches one data table for a target id through DtNoService and turns each row of the response's
 * Data array into a DtNo13233174 record. The finished list is handed back twice, first to success
 * and then to the suspended caller through cont. The Retrofit callback resumes cont with
 * Result.Error on a transport failure or an empty body, and with Result.Success after parsing.
 */
package com.privovio.laochien.service.request

import com.privovio.laochien.model.DtNo13233174
import com.privovio.laochien.model.Result
import com.privovio.laochien.service.DtNoService
import com.privovio.laochien.utils.Constant
import com.google.gson.JsonObject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

fun requestDtNo13233174(
    retrofit: Retrofit,
    cont: Continuation<Result<List<DtNo13233174>>>,
    targetId: String,
    success: (List<DtNo13233174>) -> Unit
) {
    val paramMap = mapOf(
        "action" to "getdtnodata",
        "DtNo" to "13233174",
        "ParamStr" to "AssignID=$targetId;DTMode=0;DTRange=52;DTOrder=1;MajorTable=M678;MTPeriod=0;",
        "FilterNo" to "0",
        "AppId" to Constant.AppId.toString()
    )

    retrofit.create(DtNoService::class.java).getDtNo(paramMap)
        .enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Only the message of t is kept, so its type and stack trace are lost; a null
                // message gives an Exception with no message.
                cont.resume(Result.Error(Exception(t.message)))
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                // Retrofit gives a null body for non-2xx responses, so those resume with a
                // NullPointerException error and never reach success.
                val jsonData = response.body() ?: run {
                    cont.resume(Result.Error(NullPointerException()))
                    return
                }

                val list = mutableListOf<DtNo13233174>()
                val array = jsonData.getAsJsonArray("Data")
                // One formatter serves every row and reads an eight-digit year-month-day string.
                val formatter = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                array.forEach {
                    val data = it.asJsonArray
                    // Parsing with a ParsePosition returns null instead of throwing on unreadable
                    // text, and that case falls back to Date(0), the epoch.
                    val dtmDate = formatter.parse(data[0].asString, ParsePosition(0)) ?: Date(0)
                    // Cells are read by position: 1 to 5 as counts and 6 to 10 as decimals. A cell
                    // such as "" or "1,200" becomes 0, which looks the same as a real zero.
                    list.add(
                        DtNo13233174(
                            date = dtmDate,
                            over100HolderAmount = data[1].asString.toLongOrNull() ?: 0,
                            over200HolderAmount = data[2].asString.toLongOrNull() ?: 0,
                            over400HolderAmount = data[3].asString.toLongOrNull() ?: 0,
                            over1000HolderAmount = data[4].asString.toLongOrNull() ?: 0,
                            totalHolder = data[5].asString.toLongOrNull() ?: 0,
                            over100HolderRatio = data[6].asString.toDoubleOrNull() ?: 0.0,
                            over200HolderRatio = data[7].asString.toDoubleOrNull() ?: 0.0,
                            over400HolderRatio = data[8].asString.toDoubleOrNull() ?: 0.0,
                            over1000HolderRatio = data[9].asString.toDoubleOrNull() ?: 0.0,
                            closePrice = data[10].asString.toDoubleOrNull() ?: 0.0
                        )
                    )
                }
                // success runs before cont resumes, so its side effects finish before the
                // suspended caller continues.
                success(list)
                cont.resume(Result.Success(list))
            }
        })
}
