/*
 * Builds a request for the custom stock groups of an explicitly given user, with guid and token
 * passed in rather than read from UserService, and maps the reply's Group array to CustomTargets
 * objects. A missing Group is reported as a FuelError that carries the raw reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetCustomTargetsGroupRequest(guid:String, authToken: String) :
    IISRequest.DataInterface<ArrayList<CustomTargets>> {

    override val deserializer: ResponseDeserializable<ArrayList<CustomTargets>> =
        Deserializer()

    override var body: String? =
        null
        private set
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    /**
     * Fixed at construction from the constructor arguments.
     */
    override val params: List<Pair<String, Any>>? =
        listOf(
            "action" to IISRequest.Action.GETCUSTOMGROUPANDLIST.value,
            "guid" to guid,
            "docType" to "stock",
            "AppId" to IISRequest.appId,
            "AuthToken" to authToken
        )

    class Deserializer :
        IISResponseDeserializable<ArrayList<CustomTargets>> {
        override fun deserialize(content: String): ArrayList<CustomTargets> {
            val subscribeArray = JsonObjectDeserializer().deserialize(content)?.get("Group")
            val gson = Gson()
            val customTargetsArray = ArrayList<CustomTargets>()

            // Reached when deserialize yields null or the reply has no Group key; the message is
            // the CUSTOM_GROUP_EX tag, a colon, then the whole response text, so the payload shows
            // up in the error.
            if (subscribeArray == null){
                throw FuelError.wrap(Exception("${"CUSTOM_GROUP_EX"}:${content}"))
            }

            subscribeArray.asJsonArray.forEach {
                customTargetsArray.add(gson.fromJson(it, CustomTargets::class.java))
            }

            return customTargetsArray
        }
    }

}
