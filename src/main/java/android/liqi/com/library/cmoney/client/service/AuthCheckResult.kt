/*
 * Gson maps a response's Action string and Data block, whose Rows may be null, onto these classes.
 */
package android.liqi.com.library.cmoney.client.service

import com.google.gson.annotations.SerializedName

data class AuthCheckResult(@SerializedName("Action") val action: String, @SerializedName("Data") val data: Data)

data class Data(@SerializedName("Rows") val rows: List<List<String>>?, @SerializedName("HasAuth") val hasAuth: Boolean)
