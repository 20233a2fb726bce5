/*
 * Gson model whose Rows field maps to a list of string arrays.
 */
package android.liqi.com.library.cmoney.client.service

import com.google.gson.annotations.SerializedName

data class InfoData (@SerializedName("Rows") val rows: ArrayList<Array<String>>)
