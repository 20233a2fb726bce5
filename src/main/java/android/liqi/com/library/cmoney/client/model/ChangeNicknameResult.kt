/*
 * Nickname change answer parsed by Gson from IsSuccess and NickName; isSuccess() simply returns
 * success.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ChangeNicknameResult(
    @SerializedName("IsSuccess")
    val success: Boolean = false,
    @SerializedName("NickName")
    val nickname: String? = null
) {
    fun isSuccess() = success
}
