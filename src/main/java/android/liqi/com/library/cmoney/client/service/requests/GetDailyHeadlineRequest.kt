/*
 * Requests daily headline or forum news from the StockNews path, selected by fetchSize,
 * baseArticleId and NewsType, and converts the reply's News array into News objects. The
 * constructor arguments become query parameters, and NewsType supplies the numeric newsType value.
 * Deserializer does the conversion with a Gson instance that has its own Date adapter.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.News
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
取得專案每日頭條請求
 */
class GetDailyHeadlineRequest(
    fetchSize: Int,
    baseArticleID: Int,
    newsType: NewsType,
    guid: String,
    authToken: String
): IISRequest.DataInterface<ArrayList<News>> {

    override val deserializer: ResponseDeserializable<ArrayList<News>> = Deserializer()

    override var body: String? = null
        private set

    /**
     * 請求路徑
     */
    override val path: String = IISRequest.Path.StockNews.value

    /**
     * URL 參數
     */
    override val params: List<Pair<String, Any>>? = listOf<Pair<String, Any>>(
        "Action" to IISRequest.Action.GetDailyHeadline.value,
        "fetchSize" to fetchSize,
        "baseArticleId" to baseArticleID,
        "newsType" to newsType.value,
        "appid" to IISRequest.appId,
        "guid" to guid,
        "authToken" to authToken
    )

    /**
     * 新聞類型
     */
    enum class NewsType(val value: Int) {
        // The value is what is sent as newsType: 1 for DAILYHEADLINE, 2 for FORUM.
        DAILYHEADLINE(1),
        FORUM(2)
    }

    /**
     * 解析器
     */
    class Deserializer : IISResponseDeserializable<ArrayList<News>> {
        override fun deserialize(content: String): ArrayList<News> {
            val result = Gson().fromJson(content, JsonObject::class.java)
            val newsResult = result.getAsJsonArray("News")
            // A reply without a News array yields an empty list rather than an error.
            return if (newsResult == null) ArrayList() else {
                // The adapter multiplies by 1000 to get milliseconds, so 90 becomes Date(90000),
                // and a null element gives a null Date.
                val builder = GsonBuilder()
                // Dates arrive as Unix seconds
                builder.registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ ->
                    return@JsonDeserializer if (json == null) null else Date(json.asLong.times(1000))
                })
                val gson = builder.create()
                // TypeToken keeps the ArrayList<News> element type that erasure would drop, so
                // Gson builds News objects rather than generic maps.
                val vgType = object : TypeToken<ArrayList<News>>() {}.type
                return gson.fromJson(newsResult, vgType)
            }
        }
    }

}
