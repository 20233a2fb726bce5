/*
 * Describes a purchasable product as read from JSON through Gson, with each property bound to the
 * server's field name. Raw integer codes are kept as they arrive. googlePurchaseType maps the
 * purchase type code to an enum on every read, and toString prints every field under its JSON
 * name.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

class ProductInfo(
    @SerializedName("MobileProductSn")
    var mobileProductCode: Int = 0,
    @SerializedName("ProductId")
    var productId: String = "",
    @SerializedName("ProductName")
    var name: String = "",
    @SerializedName("AppId")
    var appId: Int = 0,
    @SerializedName("Device")
    var deviceCode: Int = 0,
    @SerializedName("PurchaseType")
    var googlePurchaseTypeCode: Int = 0,
    @SerializedName("PurchaseAuthType")
    var purchaseAuthCode: Int = 0,
    @SerializedName("Price")
    var price: Double = 0.0,
    @SerializedName("PackageName")
    var packageName: String,
    @SerializedName("ProductType")
    var cmoneyProductTypeCode: Int
) {

    /**
     * Computed on each access, so a change to googlePurchaseTypeCode shows at once; any code
     * outside 0..4, such as 7, yields UNKNOWN.
     */
    val googlePurchaseType: GooglePurchaseType
        get() = when (googlePurchaseTypeCode) {
            0 -> GooglePurchaseType.NonSpecified
            1 -> GooglePurchaseType.Consumable
            2 -> GooglePurchaseType.NonConsumable
            3 -> GooglePurchaseType.RenewableSubscriptions
            4 -> GooglePurchaseType.NonRenewableSubscriptions
            else -> GooglePurchaseType.UNKNOWN
        }

    override fun toString(): String {
        // The raw string starts and ends with a line break and prints one JSON-named field per
        // line.
        return """
MobileProductSn: $mobileProductCode
ProductId: $productId
ProductName: $name
AppId: $appId
Device: $deviceCode
PurchaseType: $googlePurchaseTypeCode
PurchaseAuthType: $purchaseAuthCode
Price: ${price}
PackageName: ${packageName}
ProductType: ${cmoneyProductTypeCode}
"""
    }

    enum class CmoneyProductType(val code: Int) {
        NONE(0),
        SUB(888003)
    }

    enum class GooglePurchaseType(val code: Int) {
        UNKNOWN(-1),
        NonSpecified(0),
        Consumable(1),
        NonConsumable(2),
        RenewableSubscriptions(3),
        NonRenewableSubscriptions(4)
    }
}
