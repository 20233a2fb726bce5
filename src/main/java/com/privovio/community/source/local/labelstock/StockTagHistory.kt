package com.privovio.community.source.local.labelstock

/**
 * 標註過的股票，[timeMillis] 為最後一次標註時間
 */
data class StockTagHistory(
    val stockKey: String,
    val stockName: String,
    val bullBear: Int,
    val timeMillis: Long
)
