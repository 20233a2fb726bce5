/*
 * Pairs a year with a Season, as built by toYearSeason.
 */
package com.privovio.laochien.model

data class YearSeason(val year: Int, val season: Season)
