/*
 * Builds a Koin module that exposes several Retrofit service interfaces as singletons. Each
 * definition calls createRetrofit with the shared OkHttpClient singleton and a Gson resolved under
 * COMMUNITY_GSON_NAME, so every service uses the same HTTP settings, base URL and JSON mapping.
 * Koin resolves definitions lazily, so the client can be declared after the services that use it.
 */
package com.privovio.community.di

import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarket
import com.privovio.community.source.remote.MobileServiceMedia
import com.privovio.community.source.remote.service.mobile.common.MobileServiceCommon
import com.privovio.community.source.remote.service.mobile.ocean.MobileServiceOcean
import com.privovio.community.source.remote.service.notes.NotesService
import com.privovio.community.source.remote.service.ocean.OceanService
import com.privovio.community.source.remote.service.talk.TalkService
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * These qualifiers separate their definitions from unqualified ones, so a caller's get() must pass
 * the same qualifier or the definition is not found.
 */
val COMMUNITY_NOTES_SERVICE_NAME = named("community_notes_service")
val COMMUNITY_MOBILE_SERVICE_REALTIME_AFTER_MARKET_NAME =
    named("community_mobile_service_realtime_after_market_name")
val COMMUNITY_MOBILE_SERVICE_MEDIA_NAME =
    named("community_mobile_service_media_name")

/**
 * Module for include all remote service.
 */
val communityRemoteServiceModule = module {

    single<MobileServiceRealTimeAfterMarket>(COMMUNITY_MOBILE_SERVICE_REALTIME_AFTER_MARKET_NAME) {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    single<MobileServiceOcean> {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    single<NotesService>(COMMUNITY_NOTES_SERVICE_NAME) {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    single<MobileServiceMedia>(COMMUNITY_MOBILE_SERVICE_MEDIA_NAME) {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    // This single client is injected into every service, so its timeouts and connection pool apply
    // to all of them.
    single<OkHttpClient> {
        createOkHttpClient()
    }

    single<TalkService> {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    single<OceanService> {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

    single<MobileServiceCommon> {
        createRetrofit(get(), get(COMMUNITY_GSON_NAME))
    }

}

/**
 * callTimeout caps the whole call at 30 seconds, even when connect, read and write each stay
 * within their own 30-second limits.
 */
internal fun createOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
}

/**
 * The function is inline with a reified T so that T::class.java can be read at runtime.
 * Retrofit.create throws if T is not an interface.
 */
private inline fun <reified T> createRetrofit(
    okHttpClient: OkHttpClient,
    gson: Gson
): T {
    // Each service gets its own Retrofit instance, but all of them share this base URL. Retrofit
    // requires the base URL to end with "/".
    val retrofit = Retrofit.Builder()
        .baseUrl("https://www.service.example/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
    return retrofit.create(T::class.java)
}
