// Stand-in for the maker's absent loginlibrary: remembers the last signed-in account.
package com.privovio.loginlibrary.util

import android.content.Context
import android.content.SharedPreferences

class LoginLibrarySharedPreferenceManager private constructor(private val preferences: SharedPreferences) {

    var userAccount: String?
        get() = preferences.getString(KEY_USER_ACCOUNT, null)
        set(value) = preferences.edit().putString(KEY_USER_ACCOUNT, value).apply()

    companion object {
        private const val PREFERENCES = "login_library"
        private const val KEY_USER_ACCOUNT = "user_account"

        fun getInstance(context: Context) = LoginLibrarySharedPreferenceManager(
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        )
    }
}
