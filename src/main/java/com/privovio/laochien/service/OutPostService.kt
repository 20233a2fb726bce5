/*
 * Declares the Retrofit POST call for the whitelist check, which returns the reply as a raw Gson
 * JsonObject.
 */
package com.privovio.laochien.service

import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface OutPostService {
    companion object {
        private const val IN_WHITE_LIST_PATH = "/OceanService/api/CreateArticleWhiteList/InCreateArticleWhiteList"
    }

    @POST(IN_WHITE_LIST_PATH)
    suspend fun checkIsInWhiteList(@Body params: RequestBody): JsonObject
}
