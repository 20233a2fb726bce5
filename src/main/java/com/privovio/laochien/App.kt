/*
 * Application subclass that sets up process-wide services once in onCreate: the Timber tree,
 * foreground tracking, the fragment stack library, Nammu, Flurry and analytics, the API client,
 * Koin, crypto, a global RxJava error handler and the community and backend helpers. The companion
 * object exposes the application context and BehaviorSubjects shared across the app. Order
 * matters: instance is assigned first so appContext works during the rest of setup, and startKoin
 * has to run before loadKoinModules, which adds modules to the already started container.
 */
package com.privovio.laochien

import android.app.Application
import android.content.Context
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.FlurryInitParam
import com.privovio.android_backend.di.BackendHelper
import com.privovio.community.di.CommunityHelper
import com.privovio.crypto.di.CryptoHelper
import com.privovio.crypto.di.UseTinkParam
import com.privovio.cunstomgroup.di.customGroupBaseModule
import com.privovio.cunstomgroup.di.customGroupDatabaseModule
import com.privovio.cunstomgroup.di.customGroupModelModule
import com.privovio.cunstomgroup.di.customGroupViewModelModules
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.loginlibrary.di.loginServiceModule
import com.privovio.loginlibrary.di.loginSharedPreferencesModule
import com.privovio.loginlibrary.di.memberProfileCacheModule
import com.privovio.loginlibrary.di.visitBindRepositoryModule
import com.privovio.loginlibrary.di.visitBindViewModelModule

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.BehaviorSubject

import android.util.Log

import me.yokeyword.fragmentation.Fragmentation

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

import pl.tajchert.nammu.Nammu

import timber.log.Timber

class App : Application() {
    private val lifecycleListener by lazy { AppLifecycleListener() }

    override fun onCreate() {
        super.onCreate()
        // Reading appContext before this assignment throws UninitializedPropertyAccessException,
        // since instance is lateinit.
        instance = this

        // The debug flag picks DebugTree, which writes to Logcat; any other build plants
        // CrashReportingTree instead.
        if (Constant.Debug.allowDebugLog) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.plant(CrashReportingTree())
        }

        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP shortly
        // after the last one stops, which drives isAppInForeground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)

        Fragmentation.builder()
            .stackViewMode(Fragmentation.NONE)
            // 仅在调试模式生成堆栈日志,默认在所有模式下都生成
            .debug(false)
            .install()

        // Nammu
        Nammu.init(applicationContext)

        //flurry
        val baseContextOfApp = baseContext
        FlurryService.initializeFlurryAgent(baseContextOfApp)

        val clientConfiguration = APIClientManager.ClientConfiguration(
            this,
            30,
            BuildConfig.EMILY_CLIENT_ID
        )
        APIClientManager.config(clientConfiguration)

        // Only memberProfileCacheModule is registered here; the feature modules are not resolvable
        // until loadKoinModules near the end of onCreate.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(memberProfileCacheModule)
            )
        }

        CryptoHelper.init(
            application = this,
            useTinkParam = UseTinkParam()
        )

        // Receives errors RxJava cannot deliver to a subscriber; setting a handler replaces
        // RxJava's default of passing them to the thread's uncaught exception handler, which would
        // crash the process. The message falls back to toString when localizedMessage is null.
        RxJavaPlugins.setErrorHandler { throwable ->
            Log.e("Emily", throwable.localizedMessage ?: throwable.toString())
        }

        CommunityHelper.init(this)

        BackendHelper.init(this)

        AnalyticAdapter.init(
            context = this,
            flurryInitParam = FlurryInitParam()
        )

        // Runs after the crypto, community, backend and analytics setup above, extending the
        // container started by startKoin.
        loadKoinModules(
            listOf(
                customGroupBaseModule,
                customGroupDatabaseModule,
                customGroupViewModelModules,
                customGroupModelModule,
                loginServiceModule,
                loginSharedPreferencesModule,
                visitBindRepositoryModule,
                visitBindViewModelModule,
            )
        )
    }

    private class CrashReportingTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        }
    }

    companion object {
        /**
         * Set in onCreate, which Android calls before any activity or service of the app is
         * created.
         */
        private lateinit var instance: App

        val appContext: Context
            get() = instance.applicationContext

        /**
         * BehaviorSubject replays the latest value to new subscribers; it stays empty until the
         * first ON_START arrives.
         */
        val isAppInForeground: BehaviorSubject<Boolean> = BehaviorSubject.create()

        /**
         * Like the other subjects here, it starts empty and hands its latest value to each late
         * subscriber.
         */
        val redirectURLSubject: BehaviorSubject<String> = BehaviorSubject.create()

        val dynamicLinkRouter: BehaviorSubject<DynamicLinkRouter> = BehaviorSubject.create()

        /**
         * Null until something assigns a token.
         */
        var deviceToken: String? = null
    }

    /**
     * Turns process start and stop events into true and false on isAppInForeground.
     */
    class AppLifecycleListener : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            isAppInForeground.onNext(true)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onMoveToBackGround() {
            isAppInForeground.onNext(false)
        }
    }
}
