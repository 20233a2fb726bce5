// Stand-in for Firebase's FirebaseRemoteConfig: Google's config server is not here, so fetches fail and keys read the defaults set in the app ("" or 0 when unset).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> =
        Tasks.forException(IOException("The remote config server cannot be reached"))

    /** Nothing was fetched, so nothing changes. */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    private val defaults = mutableMapOf<String, Any>()

    fun setDefaultsAsync(values: Map<String, Any>): Task<Void> {
        defaults.putAll(values)
        return Tasks.forResult(null)
    }

    fun getString(key: String): String = defaults[key]?.toString() ?: ""

    fun getLong(key: String): Long = defaults[key].let { (it as? Number)?.toLong() ?: it?.toString()?.toLongOrNull() ?: 0L }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
