/*
 * Wraps a reply's ProductInfos array, and the list is null when that key is absent.
 */
package com.privovio.android_backend.service.billing.api.getiapproductinfo.response

import com.google.gson.annotations.SerializedName

data class BillingProductInfoCollection(
    @SerializedName("ProductInfos")
    val productInfoList: List<ProductInfo>?
)
