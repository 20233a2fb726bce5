/*
 * Asks the Ocean API for comments relevant to a set of articles and groups the reply by head
 * article. All inputs travel in a JSON body built once at construction, with no query params. The
 * Deserializer turns the "Data" array into an ArrayMap keyed by each packet's headArticleId.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.util.ArrayMap
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class GetRelevantCommentsRequest(articleIds: List<Long>) : OceanRequest.DataInterface<ArrayMap<Long, ArticleCommentsPacket>> {

    override val params: List<Pair<String, Any>>? = null

    override val body = Gson().toJson(mapOf(
            "ArticleIds" to articleIds,
            "Fetch" to 1,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken,
            "AppId" to appId
    ))

    override val deserializer: ResponseDeserializable<ArrayMap<Long, ArticleCommentsPacket>> = Deserializer()

    override val path: String = "/api/Article/GetRelevantComments"

    class Deserializer : ResponseDeserializable<ArrayMap<Long, ArticleCommentsPacket>> {
        override fun deserialize(content: String): ArrayMap<Long, ArticleCommentsPacket>? {
            with(JsonObjectDeserializer().deserialize(content)) {
                // When JsonObjectDeserializer yields null, the whole result is null. Otherwise the
                // object must hold a "Data" array.
                return this?.let { jsonObject ->
                    val data = jsonObject.get("Data").asJsonArray
                    val gson = Gson()
                    ArrayMap<Long, ArticleCommentsPacket>().apply {
                        data.forEach { element ->
                            val packet = gson.fromJson<ArticleCommentsPacket>(
                                    element, ArticleCommentsPacket::class.java
                            )
                            // Packets that share a headArticleId overwrite each other, so two
                            // entries for article 5 leave only the later one.
                            put(packet.headArticleId, packet)
                        }
                    }
                }
            }
        }
    }
}
