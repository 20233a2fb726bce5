/*
 * Gson fills these nullable fields from a transaction-id reply, and the ISuccess overrides report
 * success, code and message as ReceiptStatus does.
 */
package com.privovio.android_backend.service.billing.api.getandroidtransactionid

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class CMoneyTransaction(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?,
    @SerializedName("TransactionId")
    val transactionId: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    /**
     * With no code in the reply, this returns -101 rather than null.
     */
    override fun getErrorCode(): Int {
        return responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        return responseCode == 1
    }
}
