package com.privovio.android_backend.service.mobileocean.api.getpopularstocks.requestbody

/**
 * @property count 要取的熱門股數量
 * @property marketType 市場別
 */
data class GetPopularStocksParam(
    val count: Int,
    val marketType: Int
)
