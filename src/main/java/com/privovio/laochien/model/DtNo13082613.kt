/*
 * Holds one season's income and equity figures; amounts default to 0.0 and yearSeason to null when
 * not passed.
 */
package com.privovio.laochien.model

data class DtNo13082613(
    val yearSeason: YearSeason? = null,
    val netIncome: Double = 0.0,
    val nonControllingInterest: Double = 0.0,
    val totalEquity: Double = 0.0,
    val shareholdersEquity: Double = 0.0
)
