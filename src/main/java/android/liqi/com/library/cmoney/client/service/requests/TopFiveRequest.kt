/*
 * Describes an instant-data request for one stock: the stock ID, status codes and session
 * credentials go out as parameters to the instant-trading path with no body, and the JSON reply is
 * turned into a TopFive.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.TopFive
import com.google.gson.Gson

class TopFiveRequest(stockID: String, statusCodes: Int, guid: String, authToken: String): IISRequest.DataInterface<TopFive> {
    override val params = listOf(
        "action" to IISRequest.Action.GETSTOCKINSTANTDATA.value,
        "commkey" to stockID,
        "statusCodes" to statusCodes,
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken
    )
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    override val body: String? = null

    class Deserializer: IISResponseDeserializable<TopFive> {
        override fun deserialize(content: String): TopFive {
            // Gson maps the reply's JSON keys onto TopFive's fields by name.
            return Gson().fromJson(content, TopFive::class.java)
        }
    }

    override val deserializer: Deserializer = Deserializer()
}
