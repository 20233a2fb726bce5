/*
 * Holds one monitoring condition read from JSON through Gson, with each property bound to its key
 * by its annotation. All properties are var, so callers can change a condition after it is parsed.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorCondition(
        @SerializedName("ConditionId")
        var conditionId: Long,
        @SerializedName("StrategyId")
        var strategyId: Int,
        @SerializedName("StrategyType")
        var strategyType: Int,
        @SerializedName("CommKey")
        var targetId: String,
        @SerializedName("CommName")
        var targetName: String,
        @SerializedName("Description")
        var description: String,
        @SerializedName("IsActive")
        var isActive: Boolean,
        @SerializedName("HasReachedLimitation")
        var hasReachedLimitation: Boolean
)
