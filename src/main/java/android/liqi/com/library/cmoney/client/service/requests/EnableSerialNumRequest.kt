/*
 * Sends a serial number, together with the given guid and auth token and the app id, to the
 * LOGINCHECK path to activate it, and parses the reply into an EnableSerialResult.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.EnableSerialResult

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class EnableSerialNumRequest (private val serialNum: String, private val guid: String, private val authToken: String): IISRequest.DataInterface<EnableSerialResult> {
    override val body: String?
        get() = null

    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" to IISRequest.Action.ENABLE_SERIAL_NUM.value,
                "serial" to serialNum,
                "AppId" to IISRequest.Companion.appId,
                "guid" to guid,
                "AuthToken" to authToken)

    override val path: String
        get() = IISRequest.Path.LOGINCHECK.value

    override val deserializer: ResponseDeserializable<EnableSerialResult> = Deserializer()

    class Deserializer : IISResponseDeserializable<EnableSerialResult> {
        override fun deserialize(content: String): EnableSerialResult {
            // For empty content, Gson returns null and a failed result with code -999 and the raw
            // text comes back instead of an exception.
            return Gson().fromJson(content, EnableSerialResult::class.java)?:
                    EnableSerialResult(false, -999, "json parse fail: $content")
        }
    }
}
