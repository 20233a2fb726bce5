// Stand-in for Firebase's FirebaseCrashlytics: crash reports go to Google's servers, which are not rebuilt; the user id goes to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun setUserId(identifier: String) {
        Log.d("FirebaseCrashlytics", "user id $identifier")
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
