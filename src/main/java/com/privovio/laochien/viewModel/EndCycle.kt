package com.privovio.laochien.viewModel

/**
 * 結束週期
 *
 * @property numberOfPeriods 期數
 */
enum class EndCycle(val numberOfPeriods: Int) {
    /**
     * Each month counts as 20 periods, so HALF_YEAR is 6 × 20 = 120.
     */
    ONE_MONTH(20),
    HALF_YEAR(120),
    ONE_YEAR(240)
}
