/*
 * Asks the server whether the current user is on the article whitelist. A lazily built Retrofit
 * client creates the OutPostService caller. Each check builds a fresh JSON body and blocks the
 * calling thread on an IO coroutine for at most 500 ms.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.service.UserService
import com.privovio.laochien.utils.Constant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Reads the guid and auth token at call time, so each request carries the current login.
 */
private fun createJsonRequestBody(): RequestBody {
    val jsonObject = JSONObject()
    jsonObject.put("AppId", Constant.AppId.toString())
    jsonObject.put("Guid", UserService.getInstance().guid)
    jsonObject.put("AuthToken", UserService.getInstance().authToken)
    val content = jsonObject.toString()
    val contentType = "application/json; charset=utf-8".toMediaTypeOrNull()
    return content.toRequestBody(contentType)
}

object OutPostApiService {

    /**
     * Built on first use; Retrofit's builder throws unless the base URL ends in a slash.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constant.serverUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient())
            .build()
    }

    private val outPostService: OutPostService by lazy {
        retrofit.create(OutPostService::class.java)
    }

    // Blocks the caller; a timeout or any failure counts as not whitelisted.
    fun checkIsInArticleWhiteList(): Boolean {
        val result = runBlocking(Dispatchers.IO) {
            try {
                // A timeout gives null here, so the chain ends in false; a missing IsInWhiteList
                // key also gives false.
                withTimeoutOrNull(500L) {
                    outPostService.checkIsInWhiteList(createJsonRequestBody())
                }?.get("IsInWhiteList")?.asBoolean ?: false
            } catch (e: Exception) {
                false
            }
        }

        return result
    }
}
