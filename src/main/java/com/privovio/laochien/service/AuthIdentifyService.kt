/*
 * Works out whether the user counts as pro and publishes the answer on relayIsPro. The trial flag
 * relay and the user service's auth states are combined on the computation scheduler. The pro flag
 * is true if the debug tester check, the trial flag or the account's own pro state says so. The
 * singleton registers with SharedManager, and clear disposes the combined subscription.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.manager.SharedManager

import com.privovio.laochien.extension.isPro
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/**
 * 管理 user 是否為 pro
 */
class AuthIdentifyService private constructor() : SharedManager.SharedProtocol {

    companion object {

        private const val TAG = "AuthIdentifyService"

        private var privateInstance: AuthIdentifyService? = null

        @get:JvmName("instanceProperty") val instance: AuthIdentifyService get() = getInstance()
        fun getInstance(): AuthIdentifyService {
            if (privateInstance == null) {
                AuthIdentifyService().let { it ->
                    privateInstance = it
                    // Add to Shared Instance and Auto Clear.
                    SharedManager.instance.sharedInstances.add(it)
                }
            }
            return privateInstance!!
        }
    }

    private val disposable = CompositeDisposable()
    /**
     * Both relays start at false, so readers see false until the combination has produced its
     * first value.
     */
    val relayIsTrialAvailable = BehaviorRelay.createDefault<Boolean>(false)
    val relayIsPro = BehaviorRelay.createDefault<Boolean>(false)

    @get:JvmName("isProValue")
    val isPro: Boolean
        get() = relayIsPro.value!!

    fun isPro(): Boolean = isPro

    init {
        // combineLatest waits for both sources, so no value is produced until at least one auth
        // State has arrived. After that, each new trial flag or auth state produces a new value.
        Observables.combineLatest(
                relayIsTrialAvailable.observeOn(Schedulers.computation()),
                UserService.getInstance()
                        .requestedAuthStateSubject
                        .filter {
                            // Only final State events pass, which is what lets the cast below
                            // hold.
                            it is UserService.FinalAuthState.State
                        }
                        .observeOn(Schedulers.computation())
        ) { isTrialAvailable, authState ->
            val state = authState as UserService.FinalAuthState.State
            Timber.d("DebugConfig.isPro(): ${DebugConfig.isPro()}")
            Timber.d("isTrialAvailable: $isTrialAvailable")
            Timber.d("authState.isPro: ${state.authState.isPro()}")
            // Any single true source makes the user pro. For example, an expired account with the
            // trial available still yields true.
            DebugConfig.isPro() || isTrialAvailable || state.authState.isPro()
        }
                .subscribe {
                    Timber.d("relayIsPro: $it")
                    relayIsPro.accept(it)
                }
                .addTo(disposable)
    }

    override fun clear() {
        // After disposal, the old relays are no longer fed. The next getInstance builds a fresh
        // instance with new relays reset to false.
        disposable.clear()
        privateInstance = null
    }
}
