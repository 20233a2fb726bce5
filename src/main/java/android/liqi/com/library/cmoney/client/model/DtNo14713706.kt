package android.liqi.com.library.cmoney.client.model

import java.util.Date

/**
 * 近年股利項目
 */
data class DtNo14713706(
    val targetId: String,
    /**
     * 現金股利
     */
    var totalCashDividend: Float? = null,
    /**
     * 股票股利
     */
    var totalStockDividend: Float? = null,
    /**
     * 配息總值
     */
    var totalDividend: Float? = null,
    /**
     * 除權日
     */
    var exRightsDate: Date? = null,
    /**
     * 除息日
     */
    var exDividendDate: Date? = null,
    /**
     * 去年除權日
     */
    var lastYearExRightsDate: Date? = null,
    /**
     * 去年除息日
     */
    var lastYearExDividendDate: Date? = null
)
