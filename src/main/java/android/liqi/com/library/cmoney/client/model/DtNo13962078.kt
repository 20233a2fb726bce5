package android.liqi.com.library.cmoney.client.model

/**
 * 股息殖利率計算結果
 */
data class DtNo13962078(
    val targetId: String,
    /**
     * 近年殖利率
     */
    var latestYieldRate: Double? = null,
    var secondNewYieldRate: Double? = null,
    /**
     * 近年現金股利
     */
    var totalCashDividend: Float? = null,
    var secondNewTotalCashDividend: Float? = null,
    /**
     * 近年股票股利
     */
    var totalStockDividend: Float? = null,
    var secondNewTotalStockDividend: Float? = null,
    /**
     * 收盤價
     */
    var closePrice: Float? = null,
    /**
     * 近十年配息平均
     */
    var totalDividend10YearAvg: Float? = null
)
