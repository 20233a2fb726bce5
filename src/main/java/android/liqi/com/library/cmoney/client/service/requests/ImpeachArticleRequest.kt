/*
 * Reports an article to the Ocean service with a reason, sending the article ID, reason, app ID
 * and the user's guid and token as a JSON body, and reads the reply as a success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ImpeachArticleRequest(
    private val id: Long,
    private val reason: String
): OceanRequest.DataInterface<Boolean> {

    override val path = OceanRequest.Path.IMPEACH_ARTICLE.value
    override val params: List<Pair<String, Any>>? = null
    /**
     * This is a getter, so the JSON is rebuilt on every read and uses whatever guid and token
     * UserService holds at that moment.
     */
    override val body: String
        get() = Gson().toJson(mapOf(
            "ArticleId" to id,
            "Reason" to reason,
            "AppId" to OceanRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        ))

    override val deserializer: ResponseDeserializable<Boolean> =
        IsSuccessDeserializer()
}
