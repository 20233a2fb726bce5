/*
 * Describes the trial time-check call: no body, the V2 time-check path, and parameters from the
 * trial key, app id and the current user's guid and auth token.
 */
package android.liqi.com.library.cmoney.client.service.requests.trial.v2

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.TrialRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialTimeCheckRequest(key: String) : TrialRequest.DataInterface<Long> {

    class Deserializer : ResponseDeserializable<Long> {
        override fun deserialize(content: String): Long? {
            val json = JsonObjectDeserializer().deserialize(content)
            // Returns the timeRemaining member as a Long, or null when the parsed object is null
            // or lacks that member.
            return json?.get("timeRemaining")?.asLong
        }
    }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<Long> = Deserializer()

    /**
     * Guid and token are read when the request object is built, so a request created before login
     * sends the values held then.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "TrialKey" to key,
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    )

    override val path = TrialRequest.Path.V2_TimeCheck.value
}
