@file:JvmName("YearSeasonKt")

package com.privovio.laochien.model

/**
 * 轉換格式：202001 --> 2020 Season 1
 * @return null 表示無法轉換
 */
fun String.toYearSeason(): YearSeason? {
    // Input must be exactly six digits: four for the year, then two for the season.
    val regex = """(\d{4})(\d{2})""".toRegex()
    val result = regex.matchEntire(this)?.groupValues
    // Input that does not match leaves result null, so null is returned here.
    val year = result?.getOrNull(1)?.toIntOrNull() ?: return null
    // Only 01 to 04 map to a season, so 202005 returns null.
    val season = when (result?.getOrNull(2)) {
        "01" -> Season.Q1
        "02" -> Season.Q2
        "03" -> Season.Q3
        "04" -> Season.Q4
        else -> return null
    }
    return YearSeason(year, season)
}
