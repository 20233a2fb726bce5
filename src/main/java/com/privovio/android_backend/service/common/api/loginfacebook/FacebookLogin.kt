/*
 * Holds a login reply that Gson fills from the capitalised JSON keys, with every field nullable,
 * and answers the ISuccess checks from its response code and message.
 */
package com.privovio.android_backend.service.common.api.loginfacebook

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class FacebookLogin(
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("IsFirstLogin")
    val isFirstLogin: Boolean?,
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?,
    @SerializedName("MemberPk")
    val memberPk: Int?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?,
    @SerializedName("TrialRemainingSeconds")
    val trialRemainingSeconds: Int?
) : ISuccess {

    override fun getErrorMessage(): String {
        return this?.responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        // When the reply carries no code, -101 is returned instead.
        return this?.responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        // Only codes 1, 2 and 110 count as success, so a null code fails.
        return this?.responseCode == 1 || this?.responseCode == 2 || this?.responseCode == 110
    }
}
