/*
 * Redeems a trial key for the current user and returns whether the reply grants trial access. The
 * user's guid is read from UserService.instance when the request is built.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UseTrialRequest(key: String): TrialRequest.DataInterface<Boolean> {
    override val body: String? = null
    override val params: List<Pair<String, Any?>> =
            listOf(
                    "Key" to key,
                    "Guid" to UserService.instance.guid
            )
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()
    class Deserializer: ResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            val json = JsonObjectDeserializer().deserialize(content)
            // The safe calls make the result null, not false, when JsonObjectDeserializer yields
            // null or the reply lacks hasTrialAuth.
            return json?.get("hasTrialAuth")?.asBoolean
        }
    }
    override val path: String = TrialRequest.Path.USE_TRIAL.value
}
