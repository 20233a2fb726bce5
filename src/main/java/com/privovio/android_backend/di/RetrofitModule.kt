package com.privovio.android_backend.di

import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

val BACKEND_RETROFIT_NAMED = named("backend_retrofit_named")

/** Koin property that points the backend at another host, e.g. a local test server. */
const val BACKEND_BASE_URL_PROPERTY = "backend_base_url"

/**
 * One OkHttp/Retrofit pair for every android_backend service, parsing with the
 * BACKEND_GSON_NAMED Gson.
 */
val retrofitModule = module {
    single(qualifier = BACKEND_RETROFIT_NAMED) {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(getProperty(BACKEND_BASE_URL_PROPERTY, "https://www.api-host.example/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(get(BACKEND_GSON_NAMED)))
            .build()
    }
}
