/*
 * Singleton holding one app setting that the caller persists with save and restores with read
 * through StorageCacheManager under one fixed key. It registers with SharedManager so that clear
 * can drop it.
 */
package com.privovio.laochien.service

import android.liqi.com.library.manager.SharedManager
import android.liqi.com.library.utility.StorageCacheManager

import com.google.gson.reflect.TypeToken

class AppConfig private constructor() : SharedManager.SharedProtocol {

    var hasWatchedAppTutorial: Boolean = false

    companion object {

        private const val STORE_KEY = "AppConfig"

        private var privateInstance: AppConfig? = null

        @get:JvmName("instanceProperty") val instance: AppConfig get() = getInstance()
        fun getInstance(): AppConfig {
            if (privateInstance == null) {
                // Registering here is what lets SharedManager call clear on this instance later.
                AppConfig().let { it ->
                    privateInstance = it
                    // Add to Shared Instance and Auto Clear.
                    SharedManager.instance.sharedInstances.add(it)
                }
            }
            return privateInstance!!
        }
    }

    /**
     * Save Object Method.
     */
    fun save() {
        StorageCacheManager.putObject(STORE_KEY, this)
    }

    /**
     * Read Object.
     */
    fun read() {
        // The TypeToken gives the storage layer the full generic type to rebuild the stored
        // object.
        val type = object : TypeToken<AppConfig>() {
        }.type
        val info = if (StorageCacheManager.exists(STORE_KEY)) {
            StorageCacheManager.getObject(STORE_KEY, type) as? AppConfig
        } else null

        // Only the field is copied into this live instance; a missing key or a stored value that
        // is not an AppConfig leaves the current value unchanged.
        info?.let { item ->
            hasWatchedAppTutorial = item.hasWatchedAppTutorial
        }
    }

    override fun toString(): String =
            " \nAppConfig->\nhasWatchedAppTutorial: $hasWatchedAppTutorial\n"

    /**
     * Only the singleton reference is dropped; the stored copy stays, and the next getInstance
     * starts from false until read is called.
     */
    override fun clear() {
        privateInstance = null
    }
}
