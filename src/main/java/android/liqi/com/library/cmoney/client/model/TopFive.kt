/*
 * Bid and ask prices and quantities read by Gson from BuyPr, BuyQty, SellPr and SellQty, kept as
 * text lists that default to empty.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class TopFive(
    @SerializedName("BuyPr") val bidPrices: List<String> = emptyList(),
    @SerializedName("BuyQty") val bidVolumes: List<String> = emptyList(),
    @SerializedName("SellPr") val askPrices: List<String> = emptyList(),
    @SerializedName("SellQty") val askVolumes: List<String> = emptyList()
)
