// Stand-in for Firebase's FirebaseCrashlytics: crash reports go to Google's servers, which are not rebuilt; the user id and non-fatal exceptions go to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun setUserId(identifier: String) {
        Log.d("FirebaseCrashlytics", "user id $identifier")
    }

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
