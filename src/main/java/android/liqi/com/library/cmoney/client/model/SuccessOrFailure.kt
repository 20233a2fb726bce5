/*
 * Generic answer parsed by Gson from IsSuccess; false when the key is absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class SuccessOrFailure(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean = false
)
