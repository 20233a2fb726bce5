/*
 * Describes a request that reports a click on one news article: it targets the StockNews path,
 * sends the article id, app id, guid and auth token as query parameters with no body, and treats
 * any reply as success.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class ViewStockNewsRequest(newsID: Int,
							guid: String,
							authToken: String): IISRequest.DataInterface<Boolean> {
	override val path: String
		get() = IISRequest.Path.StockNews.value
	override val params: List<Pair<String, Any>>? = listOf(
		"Action" to IISRequest.Action.AddRssArticleClickCount.value,
		"ArticleId" to newsID,
		"appid" to appId,
		"guid" to guid,
		"authToken" to authToken)
	override val body: String? = null
	override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

	enum class FilterType(val value: Int) {
		AND(0),
		OR(1)
	}

	class Deserializer: IISResponseDeserializable<Boolean> {
		override fun deserialize(content: String): Boolean {
			// Returns true whatever the response content is, so a reply the server sends back is
			// never inspected.
			return true
		}

	}

}
