package com.privovio.cunstomgroup.model.popularstock

import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.responsebody.PopularStock

/**
 * Popular stocks kept on the device; expiredTime is in epoch seconds.
 */
data class PopularStockRecord(
    val stocks: List<PopularStock>?,
    val expiredTime: Int
)
