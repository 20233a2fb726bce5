/*
 * Starts Koin with the application context only when no global Koin context exists yet, then loads
 * the backend service, parser and Retrofit modules into whichever context is active.
 */
package com.privovio.android_backend.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

object BackendHelper : KoinComponent {

    fun init(application: Application) {
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidLogger()
                androidContext(application)
            }
        }
        loadKoinModules(listOf(serviceImplModule, serviceModule, parserModule, retrofitModule))
    }
}
