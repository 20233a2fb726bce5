package com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody

import com.google.gson.annotations.SerializedName
import com.privovio.android_backend.response.error.CMoneyError

/**
 * @property updatedInSeconds 幾秒後資料會更新, 可作為快取的有效時間
 */
data class PopularStockCollection(
    @SerializedName("Stocks")
    val stocks: List<PopularStock>?,
    @SerializedName("UpdatedInSeconds")
    val updatedInSeconds: Int?
) : CMoneyError()
