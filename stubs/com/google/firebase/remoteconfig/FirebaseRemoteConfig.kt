// Stand-in for Firebase's FirebaseRemoteConfig: Google's config server is not here, so fetches fail and every key reads as unset ("" or 0).
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {

    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> =
        Tasks.forException(IOException("The remote config server cannot be reached"))

    /** Nothing was fetched, so nothing changes. */
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = ""

    fun getLong(key: String): Long = 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
