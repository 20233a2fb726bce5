/*
 * Asks whether the current user belongs to a channel and returns the HasJoined flag from the
 * reply. The JSON body is built once at construction from the channel id, the relation code, the
 * app id and the UserService guid and authToken. A later change of login therefore does not reach
 * a request that already exists.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class HasJoinedClubRequest(channelId: Long, relation: Relation? = Relation.ALL): OceanRequest.DataInterface<Boolean> {
    override val path: String = OceanRequest.Path.HAS_JOINED_CLUB.value
    override val params: List<Pair<String, Any>>? = null


    override val body: String = Gson().toJson(mapOf("MemberChannelId" to channelId,
            "Relation" to relation?.code,
            "AppId" to OceanRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken))

    override val deserializer: Deserializer = Deserializer()

    enum class Relation(val code: Int) {
        ALL(2),
        CREATOR(3),
    }

    class Deserializer : ResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            return JsonObjectDeserializer().deserialize(content)?.let {
                // The result is null when content does not parse as an object or has no HasJoined
                // member.
                return@let it["HasJoined"]?.asBoolean
            }
        }
    }
}
