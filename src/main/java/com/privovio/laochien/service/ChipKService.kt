package com.privovio.laochien.service

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface that POSTs a caller-built request body to a fixed adaptor path and returns
 * the raw JSON object.
 */
interface ChipKService {

    companion object {
        private const val PATH: String = "ChipKAdaptor/api/ChipK"
    }

    @POST(PATH)
    fun getChipKData(@Body params: RequestBody): Call<JsonObject>
}
