/*
 * Maps the ResponseCode and ResponseMsg fields of a JSON body onto nullable properties and reports
 * them through ISuccess, with fixed fallbacks when either field is absent.
 */
package com.privovio.android_backend.service.common.api.forgotpasswordemail

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class EmailForgotPassword(
        @SerializedName("ResponseCode") val responseCode: Int?,
        @SerializedName("ResponseMsg") val responseMsg: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    // Fallback code when the response carries no code
    override fun getErrorCode(): Int {
        return responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        // Only code 1 counts as success, so a missing code compares null with 1 and gives false.
        return responseCode == 1
    }
}
