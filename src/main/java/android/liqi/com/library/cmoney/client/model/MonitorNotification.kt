/*
 * Gson-mapped push notification raised by a monitor condition, linking back to its condition,
 * strategy and target through conditionId, strategyId and targetId.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * eventTime has no default, so direct construction must pass a value, which may be null.
 */
data class MonitorNotification(
        @SerializedName("PushingId")
        var pushingId: Long = 0,
        @SerializedName("Title")
        var title: String = "",
        @SerializedName("Description")
        var description: String = "",
        @SerializedName("EeventTime")
        var eventTime: Date?,
        @SerializedName("StrategyId")
        var strategyId: Int = 0,
        @SerializedName("Commkey")
        var targetId: String = "",
        @SerializedName("ConditionId")
        var conditionId: Long = 0)
