/*
 * Gson wrapper holding monitor notifications under the PushSet key.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorNotifications(
        @SerializedName("PushSet")
        var pushSet: MutableList<MonitorNotification>)
