/*
 * Holds a JSON login response whose fields are all nullable, since Gson leaves absent keys null.
 * It reports the outcome through ISuccess with the same message and code fallbacks as the
 * forgot-password model.
 */
package com.privovio.android_backend.service.common.api.loginemail

import com.privovio.android_backend.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class EmailLogin(
        @SerializedName("AuthToken") val authToken: String?,
        @SerializedName("Guid") val guid: String?,
        @SerializedName("IsFirstLogin") val isFirstLogin: Boolean?,
        @SerializedName("IsSuccess") val isSuccess: Boolean?,
        @SerializedName("MemberPk") val memberPk: Int?,
        @SerializedName("ResponseCode") val responseCode: Int?,
        @SerializedName("ResponseMsg") val responseMsg: String?,
        @SerializedName("TrialRemainingSeconds") val trialRemainingSeconds: Int?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    // Fallback code when the response carries no code
    override fun getErrorCode(): Int {
        return responseCode ?: -101
    }

    override fun isResponseSuccess(): Boolean {
        // Both 1 and 110 count as success, so a 110 response passes this check while still
        // carrying its own code and message; a null code gives false.
        return (responseCode == 1 || responseCode == 110)
    }
}
