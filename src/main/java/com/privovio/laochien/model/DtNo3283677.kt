/*
 * Holds profit figures for an optional YearSeason, with a default for every property.
 */
package com.privovio.laochien.model

data class DtNo3283677(
  val yearSeason: YearSeason? = null,
  val profitMargin: Double = 0.0,
  val netIncome: Double = 0.0,
  val netIncomeRatio: Double = 0.0,
  val profitMarginRatio: Double = 0.0,
)
