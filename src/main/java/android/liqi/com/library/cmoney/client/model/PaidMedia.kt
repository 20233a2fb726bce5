/*
 * Paid media entry parsed by Gson from Id and Title, defaulting to 0 and empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class PaidMedia(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("Title") val title: String = ""
)
