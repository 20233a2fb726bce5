/*
 * Holds the signal table as rows of string cells, read from Rows.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.annotations.SerializedName

data class SignalData(
        @SerializedName("Rows") val rows: ArrayList<Array<String>>
)
