package android.liqi.com.library.cmoney.client.model.api

import java.util.Date

class DtNoObject {

    /**
     * All fields are kept as String, including revenue and margin figures, so numeric use needs
     * parsing.
     */
    data class Data8826893(
        val code: String,
        val companyName: String,
        val companyFullName: String,
        val classificationTW: String,
        val shareCapital: String,
        val shareCapitalSize: String,
        val yearSeason1: String,
        val yearSeason2: String,
        val yearSeason3: String,
        val yearSeason4: String,
        val netOperatingRevenue1: String,
        val netOperatingRevenue2: String,
        val netOperatingRevenue3: String,
        val netOperatingRevenue4: String,
        val operatingProfitMarginYOY1: String,
        val operatingProfitMarginYOY2: String,
        val operatingProfitMarginYOY3: String,
        val operatingProfitMarginYOY4: String
    )

    /**
     * Either date may be null, but the three amounts are non-null Float, so every row carries
     * numbers.
     */
    data class Data8032584(
        val year: String,
        val yearSeason: String,
        val exDividendDay: Date?,
        val exRightDay: Date?,
        val exDividendCash: Float,
        val exRightStock: Float,
        val totalDividend: Float
    )
}
