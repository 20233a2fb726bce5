/*
 * Models an error payload read by Gson, whose error object may arrive under a capitalized or
 * lowercase key and carries an optional code and message.
 */
package com.privovio.android_backend.response.error

import com.google.gson.annotations.SerializedName

open class CMoneyError {
    /**
     * [errorDetail] 客戶端應取用其 [Detail.message] 給使用者顯示錯誤訊息
     */
    @SerializedName(
        value = "Error",
        alternate = ["error"]
    )
    /**
     * Stays null when the JSON has neither key.
     */
    val errorDetail: Detail? = null

    open class Detail {
        /**
         * [code] 錯誤代碼
         */
        @SerializedName("Code")
        val code: Int? = null

        /**
         * [message] CMoney 回傳給客戶端的處理後錯誤訊息
         */
        @SerializedName("Message")
        val message: String? = null
    }
}
