/*
 * Gson maps one entry of the ProductInfos array onto these fields by the SerializedName keys, so
 * the annotation strings, not the property names, must match the reply.
 */
package com.privovio.android_backend.service.billing.api.getiapproductinfo.response

import com.google.gson.annotations.SerializedName

data class ProductInfo(
    @SerializedName("AppId")
    val appId: Int?,
    @SerializedName("Device")
    val device: Int?,
    @SerializedName("ItemId")
    val itemId: Int?,
    @SerializedName("MobileProductSn")
    val mobileProductSn: Int?,
    @SerializedName("PackageName")
    val packageName: String?,
    @SerializedName("Price")
    val price: Double?,
    @SerializedName("ProductId")
    val productId: String?,
    @SerializedName("ProductName")
    val productName: String?,
    @SerializedName("ProductType")
    val productType: Int?,
    @SerializedName("PurchaseAuthType")
    val purchaseAuthType: Int?,
    @SerializedName("PurchaseType")
    val purchaseType: Int?
)
