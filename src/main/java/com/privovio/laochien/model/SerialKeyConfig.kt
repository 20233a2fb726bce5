/*
 * Reads serial-key settings from Firebase Remote Config and keeps a local list of the serial keys
 * that have been activated on this device. The lazy properties each read their remote value once,
 * on first access. active() asks UserService to enable the current serial and emits a
 * SerialActiveResult. When the response succeeds or has code 14, active() first adds the key to
 * the stored list. hasSerialEnable() reports whether the current key is already in that list.
 */
package com.privovio.laochien.model

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.StorageCacheManager
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

object SerialKeyConfig {
    /**
     * Read once on first access, so a later Remote Config fetch does not change it within this
     * process.
     */
    val serialKey: String by lazy { FirebaseRemoteConfig.getInstance().getString("Serial") }

    //啟用後的 serial key 會被記錄到本地端
    private const val storageKey = "serialKeyEnabled"

    /**
     * Maps the remote number to a status; any value outside 0 to 3, for example 7, falls back to
     * Close.
     */
    val loginNotifyStatus: LoginNotifyStatu by lazy {
        when (FirebaseRemoteConfig.getInstance().getLong("loginNotifyStatus")) {
            0L -> LoginNotifyStatu.Close
            1L -> LoginNotifyStatu.BelowNotifyCount
            2L -> LoginNotifyStatu.OnceADay
            3L -> LoginNotifyStatu.EveryTime
            else -> LoginNotifyStatu.Close
        }
    }

    /**
     * OnceADay forces a count of 1; every other status takes loginNotifyCount from Remote Config,
     * narrowed to Int by toInt().
     */
    val loginNotifyCount: Int by lazy {
        if (loginNotifyStatus == LoginNotifyStatu.OnceADay) {
            1
        } else {
            FirebaseRemoteConfig.getInstance().getLong("loginNotifyCount").toInt()
        }
    }

    val serialAddDays: Int by lazy {
        FirebaseRemoteConfig.getInstance().getLong("days").toInt()
    }

    /**
     * Recomputed from storage on every read, so it sees keys saved by active().
     */
    private val hasEnabled: Boolean
        get() = getEnabledSerials()
            .contains(serialKey)

    /**
     * Returns an empty list when nothing is stored under storageKey or the stored object is not an
     * ArrayList.
     */
    private fun getEnabledSerials(): ArrayList<String> {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return StorageCacheManager.getObject(storageKey, type) as? ArrayList<String>
            ?: ArrayList()
    }

    fun hasSerialEnable(): Observable<Boolean> {
        // Observable.just evaluates hasEnabled when this method is called, not when it is
        // subscribed.
        return Observable.just(hasEnabled)
    }

    /**
     * 啟用 serial, 此 task 會失敗的情形：
     * 1. serialKeyEnabled 內有啟用過的 serial key
     * 2. 啟用失敗
     * 3. serial 已被使用過
     */
    fun active(): Observable<SerialActiveResult> {
        // A key already in the stored list yields FAILURE without calling the service.
        return Observable.create { emitter ->
            if (!hasEnabled) {
                // Stays null unless the service emits a result or an error; the completion
                // callback uses null to emit FAILURE when nothing arrived.
                var enableResult: Boolean? = null
                UserService.getInstance().enabledSerialNumber(serialKey)
                    .subscribe({ result ->
                        result.success {
                            enableResult = it.isSuccess
                            //更新 serialKey enable 狀態
                            val isSuccess = it.isSuccess || it.responseCode == 14
                            if (isSuccess && !getEnabledSerials().contains(serialKey)) {
                                // Appends the current key and writes the whole list back under
                                // storageKey.
                                val list = getEnabledSerials().apply { add(serialKey) }
                                StorageCacheManager.putObject(storageKey, list)
                            }

                            // Response code 14 maps to ALREADY_USED.
                            if (it.responseCode == 14) {
                                emitter.onNext(SerialActiveResult.ALREADY_USED)
                                emitter.onComplete()
                            }

                            if (it.isSuccess) {
                                emitter.onNext(SerialActiveResult.SUCCESS)
                                emitter.onComplete()
                            } else {
                                emitter.onNext(SerialActiveResult.FAILURE)
                                emitter.onComplete()
                            }
                        }
                        result.failure {
                            enableResult = false
                            emitter.onNext(SerialActiveResult.FAILURE)
                        }
                    }, {
                        enableResult = false
                        emitter.onNext(SerialActiveResult.FAILURE)
                    }, {
                        if (enableResult == null) {
                            emitter.onNext(SerialActiveResult.FAILURE)
                        }
                        emitter.onComplete()
                    })
            } else {
                emitter.onNext(SerialActiveResult.FAILURE)
                emitter.onComplete()
            }
        }
    }
}
