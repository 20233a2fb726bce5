/*
 * Gson fills this reply from the JSON keys named in SerializedName, and the ISuccess methods turn
 * its nullable code and message into a success check with fallbacks.
 */
package com.privovio.android_backend.service.billing.api.isreadypurchaseproduct

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class PurchaseStatus(
    @SerializedName("IsReadyPurchase")
    val isReadyPurchaseProduct: Boolean?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    override fun isResponseSuccess(): Boolean {
        return responseCode != null && responseCode == 1
    }

    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        // With no ResponseCode this reports -101, and isResponseSuccess treats the reply as
        // failed.
        return responseCode ?: -101
    }
}
