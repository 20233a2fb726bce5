/*
 * Holds a registration reply of code and message that Gson fills from JSON, and judges it through
 * the ISuccess checks.
 */
package com.privovio.android_backend.service.common.api.registeraccount

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class EmailRegister(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {

    override fun getErrorMessage(): String {
        return this?.responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        return this?.responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        // Unlike the login reply, only code 1 counts as success here.
        return this?.responseCode == 1
    }
}
