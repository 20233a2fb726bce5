/*
 * Gson fills these nullable fields from a receipt recheck reply, and the ISuccess overrides report
 * success, code and message, with fallbacks for missing values.
 */
package com.privovio.android_backend.service.billing.api.androidrecheckreceipt

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class ReceiptStatus(
    @SerializedName("AuthType")
    val authType: Int?,
    @SerializedName("AuthExpTime")
    val authExpTime: String?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        return responseCode ?: -101
    }

    /**
     * Only a code of exactly 1 succeeds, and a null code counts as failure.
     */
    override fun isResponseSuccess(): Boolean {
        return responseCode == 1
    }
}
