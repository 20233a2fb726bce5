/*
 * Tip total parsed by Gson from TotalTips, defaulting to zero.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class TipInfo(
    @SerializedName("TotalTips")
    val totalTips: Int = 0
)
