/*
 * User image change answer parsed by Gson: the IsSuccess flag and the new ImagePath, which is null
 * when absent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ChangeUserImageResult(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean = false,
    @SerializedName("ImagePath")
    val newImagePath: String? = null
)
