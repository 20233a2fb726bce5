/*
 * Holds the Gson-mapped reply on whether a purchase may proceed, with the response code and
 * message.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ReadyPurchasedResponse(
    @SerializedName("IsReadyPurchase")
    var isReady: Boolean = false,
    @SerializedName("ResponseCode")
    var code: Int = 0,
    @SerializedName("ResponseMsg")
    var errorMessage: String = ""
)
