/*
 * Describes a form-encoded request that submits a user's suggestion text together with guid, app
 * id, a device code, the Android release and model name, app version and auth token, and parses
 * the reply into ResponseCodeData.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.os.Build
import com.google.gson.Gson

class SuggestionRequest(content: String, appVersion: String, guid: String, authToken: String): IISRequest.DataInterface<ResponseCodeData> {
    override val body: String? = null
    override val params: List<Pair<String, Any>>
    override val headers: MutableMap<String, String> = mutableMapOf(
            Pair("Content-Type","application/x-www-form-urlencoded")
    )

    /**
     * An inner class, so each instance keeps a reference to its SuggestionRequest though it uses
     * none of its state.
     */
    inner class Deserializer : IISResponseDeserializable<ResponseCodeData> {
        override fun deserialize(content: String): ResponseCodeData {
            return Gson().fromJson(content, ResponseCodeData::class.java)
        }
    }
    override val deserializer = Deserializer()
    override val path: String
        get() = IISRequest.Path.MOBILECODE.value

    /**
     * OS version and device name are taken from Build when the request is constructed.
     */
    init {
        params = listOf(
                Pair("Action", IISRequest.Action.CREATEARTICLETOOCEAN.value),
                Pair("Guid", guid),
                Pair("AppId", IISRequest.appId),
                Pair("Device", 2),
                Pair("Content", content),
                Pair("OsVersion", Build.VERSION.RELEASE),
                Pair("AppVersion", appVersion),
                Pair("DeviceName", Build.MODEL),
                Pair("AuthToken", authToken)
        )
    }
}
