/*
 * Builds a request for a stock's news articles. Its constructor arguments become a fixed query
 * parameter list, with fromDate sent as a yyyy/MM/dd string and filterType sent as its integer.
 * The Deserializer reads the reply as a JsonObject, takes its "News" array and turns it into a
 * list of News, parsing Date fields with DateDeserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.News
import android.liqi.com.library.extension.formatString
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Date
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

internal class GetStockNewsRequest(
        stockID: String,
        fetchSize: Int,
        condition: String,
        fromDate: Date,
        beforeDays: Int,
        baseArticleID: Int,
        filterType: FilterType,
        guid: String, authToken: String) : IISRequest.DataInterface<ArrayList<News>> {
    override val path = Path.StockNews.value
    override val deserializer: ResponseDeserializable<ArrayList<News>> = Deserializer()
    override val body: String? = null
    /**
     * Evaluated once at construction, so every send of this instance uses the same values,
     * including the fromDate string formatted at that moment.
     */
    override val params: List<Pair<String, Any>> = listOf(
            Pair("Action", Action.StockRssArticles.value),
            Pair("stockId", stockID),
            Pair("fetchSize", fetchSize),
            Pair("condition", condition),
            Pair("fromDate", fromDate.formatString("yyyy/MM/dd")),
            Pair("beforeDays", beforeDays),
            Pair("baseArticleId", baseArticleID),
            Pair("filterType", filterType.value),
            Pair("appid", appId),
            Pair("guid", guid),
            Pair("authToken", authToken)
    )

    /**
     * Only the integer value goes on the wire: AND is sent as 0 and OR as 1.
     */
    enum class FilterType(val value: Int) {
        AND(0),
        OR(1)
    }

    class Deserializer : IISResponseDeserializable<ArrayList<News>> {

        override fun deserialize(content: String): ArrayList<News> {
            val responses = Gson().fromJson(content, JsonObject::class.java)
            val jsonArray = responses.getAsJsonArray("News")
            // A reply without a "News" key gives an empty list rather than null, so callers can
            // iterate the result without a null check.
            return if (jsonArray != null) {
                val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()
                // The anonymous TypeToken subclass keeps the generic type ArrayList<News> at
                // runtime, which a plain class literal would lose to erasure.
                val typeToken = object : TypeToken<ArrayList<News>>() {}.type
                gson.fromJson(jsonArray, typeToken)
            } else {
                ArrayList()
            }
        }
    }

}
