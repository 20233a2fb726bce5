/*
 * Describes a stock chart image request whose parameters carry the picture action, app id, user's
 * guid and auth token, stock id and picture type code, and whose deserializer returns the
 * response's Image field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class StockPictureRequest(stockId: String, pictureType: PictureType) :
    IISRequest.DataInterface<String> {
    override val body: String? = null
    override val params: List<Pair<String, Any?>>
    override val deserializer: ResponseDeserializable<String> = Deserializer()
    override val path: String
        get() = IISRequest.Path.MOBILECODE.value

    class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String? {
            val json = JsonObjectDeserializer().deserialize(content)
            // Null when the parsed object is null or has no Image member.
            return json?.get("Image")?.asString
        }
    }

    enum class PictureType(val code: Int) {
        TREND_CHART(1),
        DAY_K(2),
        WEEK_K(3),
        MONTH_K(4),
        RECOVER_DAY_K(6);

    }


    /**
     * Guid and auth token are read from UserService once, here, so later login changes don't reach
     * this request.
     */
    init {
        params = listOf(
            Pair("action", IISRequest.Action.GET_STOCK_PICTURE.value),
            Pair("appId", IISRequest.appId),
            Pair("guid", UserService.instance.guid),
            Pair("authtoken", UserService.instance.authToken),
            Pair("stockid", stockId),
            Pair("picturetype", pictureType.code)
        )
    }
}
