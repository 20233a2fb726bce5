/*
 * Describes a stock info request: the info path, no body, parameters of setting id, app id, guid
 * and auth token, and a nested deserializer that turns the response text into InfoData.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.InfoData
import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson

class StockInfoRequest(private val settingId: Int, private val guid: String?, private val authToken: String?) :
    IISRequest.DataInterface<InfoData> {
    override val body: String? = null
    override val path: String = AppRequest.Path.GET_TRADITION_INFO.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("settingId", settingId),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<InfoData> {
        override fun deserialize(content: String): InfoData {
            val response = Gson().fromJson(content, InfoData::class.java)
            // Gson may yield null instead of throwing; that case is raised as a FuelError carrying
            // the raw content.
            return if (response != null) {
                response
            } else {
                throw FuelError.wrap(Exception("StockInfoRequest error:$content"))
            }
        }
    }

}
