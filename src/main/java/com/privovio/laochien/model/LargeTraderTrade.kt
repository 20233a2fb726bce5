/*
 * Holds one dated row of large-holder chip data: ratios, closing price, weekly changes, holder
 * count and depository lot figures. Only largeTraderTradeRatio may be null.
 */
package com.privovio.laochien.model

import java.util.Date

class LargeTraderTrade(
    val date: Date,
    val lotConsolidationRatio: Float,       // 集保庫存總比率
    val largeTraderTradeRatio: Float?,      // 大戶籌碼
    val majorShareholdingRatio: Float,      // 大戶比率
    val close: Float,                       // 股價
    val cumulateUpDown: Float,              // 周累計漲跌
    val totalTrader: Int,                   // 總人數
    val depositoryChange: Float,            // 集保張數
    val weekDepositoryUpDown: Float,        // 周累計漲跌
    val depositoryChangeOver1: Float        // 集保張數>1張
)
