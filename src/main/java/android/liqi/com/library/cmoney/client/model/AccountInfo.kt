/*
 * Account data parsed by Gson; cellPhone comes from the Cellphone key and stays null when absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class AccountInfo(
    @SerializedName("Cellphone")
    val cellPhone: String? = null
)
