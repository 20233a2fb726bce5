/*
 * Holds one process-wide API client setup: the configured app ID, optional chat room ID, base URL
 * and app-private preferences. Building the manager subscribes to the user service's login status
 * to clear shared instances on logout, and relays the network client's failures through
 * apiFailSubject. config must run before sharedManager is first read.
 */
package android.liqi.com.library.cmoney.client.service.manager

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.network.Client
import android.liqi.com.library.cmoney.client.service.CurrentLoginStatus
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager
import android.util.Log

import com.github.kittinunf.fuel.core.FuelError

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

class APIClientManager private constructor(configuration: ClientConfiguration) {

    private val TAG = "APIClientManager"
    data class ClientConfiguration (val application: Application,
                                    val appID: Int,
                                    val appChatRoomID: Int? = null,
                                    val baseUrl: String = "https://www.api-host.example")
    {
        /**
         * The file name is the package name plus ".prefs", so package com.x.app gives
         * com.x.app.prefs.
         */
        private val preferenceName: String
        init {
            preferenceName = application.applicationContext.packageName + ".prefs"
        }

        /**
         * Opening is deferred until first access, which happens when the manager's constructor
         * reads it.
         */
        val preferences: SharedPreferences by lazy {
            application.applicationContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        }
    }

    val baseUrl: String by lazy {
        configuration.baseUrl
    }

    val appID: Int by lazy {
        configuration.appID
    }

    val chatRoomID: Int? by lazy {
        configuration.appChatRoomID
    }

    internal val preferences = configuration.preferences
    /**
     * Collects both subscriptions made in init.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    companion object {
        private var private_configuration: ClientConfiguration? = null
        private var private_manager: APIClientManager? = null

        val sharedManager: APIClientManager get() {
            if (private_manager == null) {
                // Without an earlier config call, the !! throws NullPointerException.
                private_manager = APIClientManager(private_configuration!!)
            }

            return private_manager!!
        }

        fun config(configuration: ClientConfiguration) {
            private_configuration = configuration
            // Each call builds a fresh manager at once, so later sharedManager reads see the new
            // configuration.
            private_manager = APIClientManager(configuration)
        }
    }

    data class ApiFail(val path: String, val fuelError: FuelError)
    val apiFailSubject: PublishSubject<ApiFail> = PublishSubject.create()

    init {
        // Clear shared instances whenever the user logs out (ignoring the current status)
        UserService.instance.currentLoginStatus
            .skip(1)
            .filter { status -> {
                // Only LOGOUT emissions pass to the clearing step.
                if(status == CurrentLoginStatus.LOGOUT){
                    true
                }else{
                    false
                }
            }()}
            .subscribe { _ ->
                Log.w(TAG,"Clear shared instances.")
                SharedManager.instance.clearSharedInstances()
            }
            .addTo(disposable)

        /**
         * Republishes every failure from the network client, so callers can observe them here
         * rather than on the client.
         */
        Client.instance.failSubject.subscribe{ fuelError: ApiFail ->
            apiFailSubject.onNext(fuelError)
        }.addTo(disposable)
    }
}
