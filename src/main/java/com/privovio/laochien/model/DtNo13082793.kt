/*
 * Holds one season's income, outside income and expenses, their ratio and basic EPS, each
 * defaulting to 0.0 when not passed.
 */
package com.privovio.laochien.model

data class DtNo13082793(
    val yearSeason: YearSeason? = null,
    val netIncome: Double = 0.0,
    val outIncomeExpenses: Double = 0.0,
    val outNetIncomeRatio: Double = 0.0,
    val basicEPS: Double = 0.0,
    val outIncome: Double = 0.0
)
