/*
 * Gson maps a purchase-history check reply from JSON; only ResponseCode and ResponseMsg feed the
 * ISuccess checks, which use fallbacks when they are null.
 */
package com.privovio.android_backend.service.billing.api.verifypurchasehistory

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class CheckPurchaseHistoryComplete(
    @SerializedName("AuthType") val authType: Int?,
    @SerializedName("AuthExpTime") val authExpTime: String?,
    @SerializedName("ResponseCode") val responseCode: Int?,
    @SerializedName("ResponseMsg") val responseMsg: String?
) : ISuccess {
    override fun isResponseSuccess(): Boolean {
        // Only a code of exactly 1 passes; null or any other value, such as 0, fails.
        return responseCode != null && responseCode == 1
    }

    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        return responseCode ?: -101
    }
}
