/*
 * Fetches one data table for a target through a Retrofit service and turns its rows into
 * DtNo13082613 values, delivering them both to a continuation and to a callback. The call is
 * enqueued asynchronously, and Retrofit then invokes either onFailure or onResponse, each of which
 * resumes the continuation with a Result. Only a response with a body reaches success, which runs
 * before the continuation resumes.
 */
package com.privovio.laochien.service.request

import com.privovio.laochien.model.DtNo13082613
import com.privovio.laochien.model.Result
import com.privovio.laochien.model.toYearSeason
import com.privovio.laochien.service.DtNoService
import com.privovio.laochien.utils.Constant
import com.google.gson.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Resumes [cont] with the parsed rows and also hands them to [success].
 */
fun requestDtNo13082613(retrofit: Retrofit, cont: Continuation<Result<List<DtNo13082613>>>, targetId: String, success: (List<DtNo13082613>) -> Unit) {
    val service = retrofit.create(DtNoService::class.java)
    // The query map is sent as written, and only AssignID changes between calls, taken from
    // targetId.
    service.getDtNo(mapOf(
        "action" to "getdtnodata",
        "DtNo" to "13082613",
        "ParamStr" to "AssignID=${targetId};DTMode=0;DTRange=21;DTOrder=1;MajorTable=M527;MTPeriod=3;",
        "FilterNo" to "0",
        "AppId" to Constant.AppId.toString()
    )).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // Only the throwable's message is kept, so its type and stack trace are not passed on,
            // and success is not called.
            Result.Error(Exception(t.message)).also {
                cont.resume(it)
            }
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            // Retrofit gives a null body for unsuccessful HTTP responses, so those end in the
            // NullPointerException branch below.
            response.body()?.let {
                val out = mutableListOf<DtNo13082613>()
                it.getAsJsonArray("Data").forEach {
                    it.asJsonArray.let {
                        // Columns are positional: 0 is the season, 1 to 4 are net income,
                        // non-controlling interest, total equity and shareholders' equity. Unparsable numbers become 0.0, which looks the same as a real
                        // zero.
                        out.add(DtNo13082613(
                            yearSeason = it[0].asString.toYearSeason() ,
                            netIncome = it[1].asString.toDoubleOrNull() ?: 0.0,
                            nonControllingInterest = it[2].asString.toDoubleOrNull() ?: 0.0,
                            totalEquity = it[3].asString.toDoubleOrNull() ?: 0.0,
                            shareholdersEquity = it[4].asString.toDoubleOrNull() ?: 0.0)
                        )
                    }
                }
                // success sees the list before the continuation resumes, and both receive the same
                // mutable list instance.
                success(out)
                Result.Success(out).also {
                    cont.resume(it)
                }
            }?:kotlin.run {
                Result.Error(NullPointerException()).also {
                    cont.resume(it)
                }
            }

        }

    })
}
