/*
 * Holds a reply's success flag, numeric response code and message, read through Gson.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each field from the capitalized JSON key named in its annotation.
 */
data class EnableSerialResult(
    /**
     * 是否成功
     */
    @SerializedName("IsSuccess")
    val isSuccess: Boolean,
    /**
     * 回應代碼
     */
    @SerializedName("ResponseCode")
    val responseCode: Int,
    /**
     * 回應訊息
     */
    @SerializedName("ResponseMsg")
    val responseMessage: String
)
