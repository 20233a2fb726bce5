/*
 * Builds a stock search request that sends the query text as Querykey under the SEARCHSTOCK
 * action. It reads the reply as a bare JSON array of key/value items.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

internal class SearchStockRequest(private val queryKey: String) : IISRequest.DataInterface<List<SearchResultItem>> {

    override val deserializer: ResponseDeserializable<List<SearchResultItem>> = Deserializer()

    override val body: String? = null
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.SEARCHSTOCK.value),
            Pair("Querykey", queryKey)
    )

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    class Deserializer : IISResponseDeserializable<List<SearchResultItem>> {

        override fun deserialize(content: String): List<SearchResultItem> {
            // The reply must be a top-level JSON array, which is read into an array and copied
            // into a List.
            val results = Gson().fromJson(content, Array<SearchResultItem>::class.java).toList()
            return results
        }
    }
}
