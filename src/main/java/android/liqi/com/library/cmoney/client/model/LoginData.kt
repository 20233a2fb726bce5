/*
 * Gson model of a login response with a nullable Guid and AuthToken, a ResponseCode, and a
 * loginState that starts at LoginState.UNKNOWN.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class LoginData(
        @SerializedName("Guid")
        val guid: String?,
        @SerializedName("AuthToken")
        val authToken: String?,
        @SerializedName("ResponseCode")
        val responseCode: Int,
        var loginState: LoginState = LoginState.UNKNOWN
)
