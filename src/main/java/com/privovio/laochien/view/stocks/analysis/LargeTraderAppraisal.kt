/*
 * Turns a weekly large-holder share and a change in the large-holder ratio into one of the seven
 * labels. fromValue splits closeNearWeek at 50 and then checks the sign of ratio, and
 * getDisplayName returns the label text of the entry chosen.
 */
package com.privovio.laochien.view.stocks.analysis

/**
 * 大戶評論
 */
enum class LargeTraderAppraisal(private val displayName: String) {
    /**
     * 不評論
     */
    NoComment("不評論"),

    /**
     * 百 持平
     */
    HundredFlat("百 持平"),

    /**
     * 千 持平
     */
    ThousandFlat("千 持平"),

    /**
     * 百 減少
     */
    HundredMinus("百 減少"),

    /**
     * 百 增加
     */
    HundredPlus("百 增加"),

    /**
     * 千 減少
     */
    ThousandMinus("千 減少"),

    /**
     * 千 增加
     */
    ThousandPlus("千 增加");

    fun getDisplayName(): String {
        return this.displayName
    }

    /**
     * 傳入大戶籌碼週占比和大戶比率變化
     *
     * @param closeNearWeek 大戶籌碼週占比
     * @param ratio         大戶比率變化
     * @return 依據規則得到相對應的敘述
     */
    companion object {
        fun fromValue(
            closeNearWeek: Double?,
            ratio: Double?
        ): LargeTraderAppraisal {
            // A null in either input gives NoComment.
            if (closeNearWeek == null || ratio == null) {
                return NoComment
            }
            // For example, 30 with 0.5 gives ThousandPlus, and 50 with 0.5 gives HundredPlus,
            // because exactly 50 counts as the >= 50 side.
            if (closeNearWeek < 50 && ratio > 0) {
                return ThousandPlus
            }
            if (closeNearWeek < 50 && ratio < 0) {
                return ThousandMinus
            }
            if (closeNearWeek >= 50 && ratio > 0) {
                return HundredPlus
            }
            if (closeNearWeek >= 50 && ratio < 0) {
                return HundredMinus
            }
            if (closeNearWeek < 50 && ratio == 0.0) {
                return ThousandFlat
            }
            // This is reached when ratio is 0.0 or when a value is NaN. NaN fails every
            // comparison, so it ends in NoComment.
            return if (closeNearWeek >= 50 && ratio == 0.0) {
                HundredFlat
            } else NoComment
        }
    }
}
