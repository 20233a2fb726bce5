/*
 * Registers one shared Gson under the BACKEND_GSON_NAMED qualifier that writes nulls,
 * pretty-prints and parses leniently.
 */
package com.privovio.android_backend.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.koin.core.qualifier.named
import org.koin.dsl.module

val BACKEND_GSON_NAMED = named("backend_gson_named")
/**
 * 產生JSON解析的物件
 */
val parserModule = module {

	single<Gson>(qualifier = BACKEND_GSON_NAMED) {
		GsonBuilder().serializeNulls().setPrettyPrinting().setLenient().create()
	}
}
