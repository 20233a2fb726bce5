/*
 * Sends a DELETE_ARTICLE request to the Ocean service with no query params. The article id, app
 * id, guid and token go in a JSON body, and IsSuccessDeserializer turns the reply into a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeleteArticleRequest(private val articleID: Int, private val guid: String, private val authToken: String): OceanRequest.DataInterface<Boolean> {
    override val path: String = OceanRequest.Path.DELETE_ARTICLE.value

    override val params: List<Pair<String, Any>>? = null

    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

    /**
     * This is a getter, so the JSON is rebuilt on each read and takes OceanRequest.appId at that
     * time.
     */
    override val body: String? get() =
        Gson().toJson(
                mapOf(
                        Pair("ArticleId", articleID),
                        Pair("AppId", OceanRequest.appId),
                        Pair("Guid", guid),
                        Pair("AuthToken", authToken)
                )
        )
}
