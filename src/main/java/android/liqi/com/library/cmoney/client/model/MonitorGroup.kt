/*
 * Monitor conditions parsed by Gson from Content; the list is null when the key is absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorGroup(
    @SerializedName("Content") val content: ArrayList<MonitorCondition>? = null
)
