/*
 * Thin wrapper over one private SharedPreferences file named by the caller. Writes use apply, so
 * they are saved to disk asynchronously but seen by getString at once, and a missing key reads as
 * null.
 */
package com.privovio.crypto.keystore

import android.content.Context
import android.content.SharedPreferences

/**
 * 存放加密後資料與包裝過的金鑰的 SharedPreferences
 */
class KeyStoreSharedPreferencesHelper(context: Context, sharedPreferencesName: String) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
