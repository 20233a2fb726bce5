/*
 * Builds a request for instant data on several targets at once, sending the commKeys and
 * statusCodes held by a TargetsInstantData, along with the app id, guid and auth token, to the
 * instant trading path. Unlike the single stock detail request, the reply is parsed into a new
 * TargetsInstantData by plain Gson, with no date adapter and no merge into the object passed in.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.TargetsInstantData
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

internal class GetTargetsInstantDataRequest(
        val guid: String,
        val authToken: String,
        val targetsInstantData: TargetsInstantData): IISRequest.DataInterface<TargetsInstantData> {
    override val body: String? = null
    override val path: String = Path.INSTANTTRADING.value
    /**
     * A getter, so commKeys and statusCodes are read from targetsInstantData each time the
     * parameters are taken.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                Pair("action", Action.GET_TARGETS_INSTANT_DATA.value),
                Pair("commkeys", targetsInstantData.commKeys),
                Pair("statusCodes", targetsInstantData.statusCodes),
                Pair("AppId", appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
        )
    override val deserializer: ResponseDeserializable<TargetsInstantData> = Deserializer()

    class Deserializer: IISResponseDeserializable<TargetsInstantData> {
        override fun deserialize(content: String): TargetsInstantData {
            return Gson().fromJson(content, TargetsInstantData::class.java)
        }
    }
}
