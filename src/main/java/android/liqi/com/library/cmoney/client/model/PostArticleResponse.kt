/*
 * Answer to posting an article, parsed by Gson: the new ArticleId, a ResponseCode, the IsSuccess
 * flag and an ErrorMessage that is empty by default.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class PostArticleResponse(
    @SerializedName("ArticleId") val articleId: Long = 0,
    @SerializedName("ResponseCode") val responseCode: Int = 0,
    @SerializedName("IsSuccess") val isSuccess: Boolean = false,
    @SerializedName("ErrorMessage") val errorMessage: String = ""
)
