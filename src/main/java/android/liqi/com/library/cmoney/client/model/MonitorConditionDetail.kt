/*
 * Gson-mapped monitor condition whose typed strategyType and operator properties are views over
 * the raw strategyId and info.operator integers. Setting strategyType stores its code and then
 * rewrites info.operator, because the operator's stored code depends on the strategy. Set the
 * strategy first, or call the strategyType setter afterwards, so the operator code stays
 * consistent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MonitorConditionDetail(
        @SerializedName("ConditionId")
        var conditionId: Long = UNDEFINED_CONDITION_ID,
        @SerializedName("StrategyId")
        var strategyId: Int = StrategyType.PRICE.code,
        @SerializedName("CommKey")
        var targetId: String = "",
        @SerializedName("Information")
        var info: Info = Info(),

        var targetName: String = "") {

    enum class StrategyType(val code: Int) {
        AVERAGE(3),
        PRICE(1),
    }

    enum class Operator(val averageCode: Int, val priceCode: Int) {
        BIGGER(1, 0),
        SMALLER(2, 3),
    }

    data class Info(
            @SerializedName("Operator")
            var operator: Int = 0,
            @SerializedName("DealPrice")
            var price: Double = 0.0,
            @SerializedName("Period")
            var period: Int = 0,
            @SerializedName("Ma")
            var ma: Int = 20
    )

    var strategyType: StrategyType
        set(value) {
            strategyId = value.code
            // Re-applies the current operator so its code matches the new strategy type
            operator = operator
        }
        get() {
            // Any id other than 3, including unknown ones, reads as PRICE.
            return if (strategyId == StrategyType.AVERAGE.code)
                StrategyType.AVERAGE
            else
                StrategyType.PRICE
        }


    var operator: Operator
        set(value) {
            // The stored code depends on the strategy, e.g. SMALLER stores 2 under AVERAGE but 3
            // under PRICE.
            when (strategyType) {
                StrategyType.AVERAGE -> info.operator = value.averageCode
                StrategyType.PRICE -> info.operator = value.priceCode
            }
        }
        get() {
            // Decoding ignores the strategy: raw 0 or 1 gives BIGGER, and every other value, such
            // as 2 or 3, gives SMALLER.
            return if (info.operator == Operator.BIGGER.averageCode || info.operator == Operator.BIGGER.priceCode)
                Operator.BIGGER
            else
                Operator.SMALLER
        }

    companion object {
        const val UNDEFINED_CONDITION_ID = 0L
    }
}
