package android.liqi.com.library.cmoney.client.service

import android.content.SharedPreferences
import android.liqi.com.library.cmoney.client.model.SavedAccount
import com.google.gson.Gson

private val SharedPreferences.keyForSavedAccount: String
    get() {
        return "savedAccount"
    }

var SharedPreferences.savedAccount: SavedAccount?
    get() {

        val key = this.keyForSavedAccount
        val json: String = this.getString(key, "") ?: return null

        if (json.isEmpty()) {
            return null
        }

        return Gson().fromJson(json, SavedAccount::class.java)
    }
    set(value) {
        var json = ""

        if (value != null) {
            json = Gson().toJson(value)
        }

        this.edit().putString(this.keyForSavedAccount, json).apply()
    }
