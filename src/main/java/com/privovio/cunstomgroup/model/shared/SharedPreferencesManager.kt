/*
 * Stores the popular stock record as Gson JSON under one key in a private preferences file, and
 * reads it back.
 */
package com.privovio.cunstomgroup.model.shared

import android.content.Context
import com.google.gson.Gson
import com.privovio.cunstomgroup.model.popularstock.PopularStockRecord

class SharedPreferencesManager(context: Context) {

    private val preferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private val gson = Gson()

    fun getPopularStockJson(): PopularStockRecord? =
        preferences.getString(KEY_POPULAR_STOCK, null)?.let {
            // A malformed stored value reads as null instead of throwing.
            runCatching { gson.fromJson(it, PopularStockRecord::class.java) }.getOrNull()
        }

    fun setPopularStockJson(record: PopularStockRecord) {
        // apply writes to disk in the background.
        preferences.edit().putString(KEY_POPULAR_STOCK, gson.toJson(record)).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "custom_group_kit"
        private const val KEY_POPULAR_STOCK = "popular_stock"
    }
}
