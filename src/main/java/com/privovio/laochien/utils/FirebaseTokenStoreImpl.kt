/*
 * Caches a Firebase instance-ID token in private shared preferences and fetches one asynchronously
 * when none is stored. A read on an empty store returns null and starts a fetch whose success
 * saves the token, so a later read returns it.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.content.ContextWrapper
import com.google.firebase.iid.FirebaseInstanceId

class FirebaseTokenStoreImpl(private val contextWrapper: ContextWrapper) {
    companion object {
        private const val TAG = "fireBaseTokenStorage"
        private const val TOKEN_KEY = "token"
    }

    private val mPreference by lazy {
        contextWrapper.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
    }

    fun read(): String? {
        return mPreference.getString(TOKEN_KEY, null) ?: kotlin.run {
            fetchNewToken()
            return null
        }
    }

    /**
     * A null token is ignored, leaving any stored token unchanged.
     */
    fun save(token: String?) {
        token?.let { _token ->
            mPreference.edit()
                .putString(TOKEN_KEY, _token)
                .apply()
        }
    }

    private fun fetchNewToken() {
        FirebaseInstanceId.getInstance()
            .instanceId.addOnSuccessListener {
                save(it.token)
            }
    }
}
