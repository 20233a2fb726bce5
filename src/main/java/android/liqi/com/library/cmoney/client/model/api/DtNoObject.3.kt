package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

class DtNoObject {
    /**
     * Only yearMonth is required; other figures default to an empty string, but yearGrowRatio is a
     * Float defaulting to 0f, so an absent ratio reads as zero.
     */
    data class Data5456625(
            val yearMonth: Date,
            val monthRevenue: String = "", // 月營收
            val totalMonthRevenue: String = "", // 累計月營收
            val monthGrowRatio: String = "", // 月營收公司成長率
            val yearGrowRatio: Float = 0f // 年營收公司成長率
    )

    /**
     * All fields are required Strings; nothing here parses them as numbers.
     */
    data class Data5450293(
            val year: String,
            val EPSSeason: String, // 單季EPS
            val EPSAccumulationYear: String, // 累計EPS
            val EPSYearGrowRatio: String // 年EPS成長率
    )

    data class Data5450453(
            val code: String, // 公司代號
            val name: String, // 公司名稱
            val EPSNearYear: String, // 近四季EPS
            val EPSGrowRatio: String,
            val EPSNearTwoYear: String,
            val totalEPSNearYear: String,
            val accumulationIncomePositiveGrow: String,
            val monthIncomeNearMonth: String,
            val monthIncomeNearTwoMonth: String,
            val monthGrowRatio: String,
            val yearGrowRatio: String
    )
}
