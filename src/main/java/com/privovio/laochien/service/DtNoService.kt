/*
 * Retrofit interface that sends a GET to PATH with its query taken entirely from the caller's map,
 * returning raw JSON.
 */
package com.privovio.laochien.service

import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface DtNoService {

    companion object {
        const val ACTION = "getdtnodata"
        const val PATH = "MobileService/ashx/GetDtnoData.ashx"
    }

    @GET(PATH)
    fun getDtNo(@QueryMap options: Map<String, String>): Call<JsonObject>
}
