/*
 * Holds the stock-filter enums and the Option data class, all nested in one class and referenced
 * as FiterEnums.X. FilterCondition pairs each constant with a display string, and the other enums
 * are fixed choice sets.
 */
package com.privovio.laochien.view.stocks.filter

class FiterEnums {
    enum class FilterCondition(val condition: String){
        CLASSIC_LARGE_TRADER("\u7d93\u5178\u5167\u90e8\u5927\u6236\u9032\u88dc"),
        STEADY_LARGE_TRADER("\u4f4e\u50f9\u7a69\u5065\u5167\u90e8\u5927\u6236\u9032\u88dc\u80a1"),
        REACH_A_RECORD_HIGH("\u6708\u71df\u6536\u5275\u6b77\u53f2\u65b0\u9ad8"),
        VOLUME("\u6210\u4ea4\u91cf"),
        UP_THREE_CONSECUTIVE_DAYS("\u9023\u4e09\u65e5\u6f32"),
        YOY("YOY\u71df\u6536\u5e74\u589e\u7387"),
        GROSS_MARGIN("\u6bdb\u5229\u7387\u5e74\u589e"),
        DIVIDEND_YIELD("\u6b96\u5229\u7387>3%"),
        FOREIGN_INVESTORS("\u5916\u8cc7"),
        INVESTMENT_TRUST("\u6295\u4fe1"),
        MAJOR("\u4e3b\u529b\u8fd1\u65e5\u505a\u591a")
    }

    enum class VolumeLevel{
        AT_LEAST_1000, LESS_THAN_1000
    }

    enum class YOYPercent{
        MORE_THAN_10, MORE_THAN_20
    }

    enum class GrossMarginPercent{
        MORE_THAN_5, MORE_THAN_10
    }

    enum class BuySell{
        BUY, SELL
    }

    enum class TargetType{
        /**
         * These are the same five cases, in the same order, as the FilterMonitorTarget subclasses,
         * but they carry no apiParam values.
         */
        TSE_AND_OTC, STOCK_FUTURES, DAY_TRADE, CONVERTI_BLEBOND, CUSTOM_TARGETS
    }

    /**
     * isChecked is a var so a selection UI can toggle it in place; code is an integer kept apart
     * from the enum's ordinal.
     */
    data class Option(val name: FilterCondition, var isChecked: Boolean, val code: Int)
}
