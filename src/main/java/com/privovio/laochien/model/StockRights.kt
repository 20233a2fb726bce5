/*
 * One dated row of large and small investor lot ratios, their optional changes, and the close.
 */
package com.privovio.laochien.model

import java.util.Date

class StockRights(
    val date: Date,
    val largeInvestorLotConsolidationRatio: Double,
    val largeInvestorChange: Float?,
    val smallInvestorsLotConsolidationRatio: Double,
    val smallInvestorChange: Float?,
    val close: Double
)
