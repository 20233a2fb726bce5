/*
 * Holds a purchase-recovery reply. authState reads the private raw auth type and gives APP_PAID
 * only for 1, and Trial for anything else, including the default 0.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class RecoveryPurchasingResult(
    @SerializedName("AuthType")
    private var authType: Int = 0,
    @SerializedName("AuthExpTime")
    var authExpTime: String = "",
    @SerializedName("ResponseCode")
    var responseCode: Int = 0
) {

    val authState: UserAuthState
        get() {
            return if (authType != 1) {
                UserAuthState.Trial
            } else {
                UserAuthState.APP_PAID
            }
        }

}
