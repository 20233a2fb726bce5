/*
 * Fetches a data table for a target id through DtNoService and turns each row of its Data array
 * into a DtNo3283677 record keyed by what toYearSeason returns for the row's first cell. The
 * request and the hand-off follow the same path as requestDtNo13233174. Failures and empty bodies
 * resume cont with Result.Error. A parsed list goes to success before cont resumes with
 * Result.Success.
 */
package com.privovio.laochien.service.request

import com.privovio.laochien.model.DtNo3283677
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

fun requestDtNo3283627(
    retrofit: Retrofit,
    cont: Continuation<Result<List<DtNo3283677>>>,
    targetId: String,
    success: (List<DtNo3283677>) -> Unit
) {
    val paramMap = mapOf(
        "action" to "getdtnodata",
        "DtNo" to "3283677",
        "ParamStr" to "AssignID=$targetId;DTMode=0;DTRange=20;DTOrder=1;MajorTable=M527;MTPeriod=3;",
        "FilterNo" to "0",
        "AppId" to Constant.AppId.toString()
    )

    retrofit.create(DtNoService::class.java).getDtNo(paramMap)
        .enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                cont.resume(Result.Error(Exception(t.message)))
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                // A null body resumes with an error and returns from onResponse, so success is not
                // called for it.
                val jsonData = response.body() ?: run {
                    cont.resume(Result.Error(NullPointerException()))
                    return
                }

                val list = mutableListOf<DtNo3283677>()
                val array = jsonData.getAsJsonArray("Data")
                array.forEach {
                    val data = it.asJsonArray
                    // Column 0 goes through toYearSeason, and columns 1 to 4 are parsed as
                    // doubles, with cells that cannot be parsed becoming 0.0.
                    val dateKey = data[0].asString.toYearSeason()
                    list.add(
                        DtNo3283677(
                            yearSeason = dateKey,
                            profitMargin = data[1].asString.toDoubleOrNull() ?: 0.0,
                            netIncome = data[2].asString.toDoubleOrNull() ?: 0.0,
                            netIncomeRatio = data[3].asString.toDoubleOrNull() ?: 0.0,
                            profitMarginRatio = data[4].asString.toDoubleOrNull() ?: 0.0
                        )
                    )
                }
                success(list)
                cont.resume(Result.Success(list))
            }
        })
}
