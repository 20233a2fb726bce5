/*
 * Gson-parsed login-check reply that reports success through ISuccess when ResponseCode equals 1.
 */
package com.privovio.android_backend.service.billing.api

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class AuthStatus(
    @SerializedName("AuthExpTime")
    val authExpTime: String?,
    @SerializedName("AuthType")
    val authType: Int?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    /**
     * A missing ResponseCode falls back to -101, so callers always get a number.
     */
    override fun getErrorCode(): Int = responseCode ?: -101

    override fun getErrorMessage(): String = responseMsg ?: "Default Message"

    /**
     * A null code counts as failure, because null never equals 1.
     */
    override fun isResponseSuccess(): Boolean = responseCode == 1

}
