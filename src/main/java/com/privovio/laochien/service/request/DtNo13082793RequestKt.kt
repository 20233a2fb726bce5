/*
 * Requests the table numbered 13082793 for a target and maps each row into a DtNo13082793,
 * resuming the given continuation with a Result and also passing successful rows to a callback.
 * The request is enqueued, so the outcome arrives on Retrofit's callback thread. From there it
 * takes one of three routes: transport failure, missing body or parsed body.
 */
package com.privovio.laochien.service.request

import com.privovio.laochien.model.DtNo13082793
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
fun requestDtNo13082793(retrofit: Retrofit, cont: Continuation<Result<List<DtNo13082793>>>, targetId : String, success: (List<DtNo13082793>) -> Unit) {
    val service = retrofit.create(DtNoService::class.java)
    // The parameters match those of requestDtNo13082613 except for DtNo.
    service.getDtNo(mapOf(
        "action" to "getdtnodata",
        "DtNo" to "13082793", //財報
        "ParamStr" to "AssignID=${targetId};DTMode=0;DTRange=21;DTOrder=1;MajorTable=M527;MTPeriod=3;",
        "FilterNo" to "0",
        "AppId" to Constant.AppId.toString()
    )).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // A failed call reaches the continuation as an Error carrying only the throwable's
            // message.
            Result.Error(Exception(t.message)).also {
                cont.resume(it)
            }
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            response.body()?.let {
                val out = mutableListOf<DtNo13082793>()
                it.getAsJsonArray("Data").forEach {
                    it.asJsonArray.let {
                        out.add( DtNo13082793(
                            yearSeason = it[0].asString.toYearSeason() ,
                            netIncome = it[1].asString.toDoubleOrNull() ?: 0.0,
                            outIncomeExpenses = it[2].asString.toDoubleOrNull() ?: 0.0,
                            outNetIncomeRatio = it[3].asString.toDoubleOrNull() ?: 0.0,
                            basicEPS = it[4].asString.toDoubleOrNull() ?: 0.0,
                            outIncome = it[5].asString.toDoubleOrNull() ?: 0.0)
                        )
                    }
                }
                success(out)
                Result.Success(out).also {
                    cont.resume(it)
                }
            }?:kotlin.run {
                // A response without a body resumes with a bare NullPointerException and never
                // calls success.
                Result.Error(NullPointerException()).also {
                    cont.resume(it)
                }
            }
        }
    })
}
