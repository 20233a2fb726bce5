package android.liqi.com.library.cmoney.client.model.api

class DtNoObject {

    data class Data8114943(
        val yearSeason: String,
        val close: Float,
    )

    /**
     * Only directorShareholdingRatio has a default, so it may be left out; the other nullable
     * fields must still be passed, even as null.
     */
    data class Data5212396(
        val code: String,
        val otherProfitAndLoss: Float?,
        val nonBusinessExpenditure: Float?,
        val profitMargin: Float?,
        //董監持股比例
        val directorShareholdingRatio:Float? = null
    )

    data class Data10919380(
        val yearSeason: String,
        val fillDividendCashDay: Int?,
        val fillDividendStockDay: Int?,
    )

    /**
     * fillInterestDays is held as text, while its ten-year average is a Float.
     */
    data class Data14131190(
        val year: String?,
        val totalCashDividend10YearAvg: Float?,
        val closePrice: Float?,
        val fillInterestDays10YearAvg: Float?,
        val totalCashDividend: Float?,
        val totalStockDividend: Float?,
        val totalDividend: Float?,
        val fillInterestDays: String?,
        val totalDividend10YearAvg: Float?,
    )

}
