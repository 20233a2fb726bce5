/*
 * Builds a request for the signed-in user's custom stock groups with their order, taking guid and
 * auth token from the UserService singleton. The nested Deserializer turns the reply's Group array
 * into a list of CustomTargets.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetCustomGroupWithOrderRequest : IISRequest.DataInterface<ArrayList<CustomTargets>> {

    override val deserializer: ResponseDeserializable<ArrayList<CustomTargets>> =
        Deserializer()

    override var body: String? = null
        private set

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    /**
     * Evaluated once at construction, so the guid and token sent are those current when the
     * request object is created, not when it is sent.
     */
    override val params: List<Pair<String, Any?>>? =
        listOf("action" to IISRequest.Action.GET_CUSTOM_GROUP_WITH_ORDER.value,
            "guid" to UserService.instance.guid,
            "docType" to "stock",
            "AuthToken" to UserService.instance.authToken,
            "AppId" to IISRequest.appId
        )


    class Deserializer :
        IISResponseDeserializable<ArrayList<CustomTargets>> {
        override fun deserialize(content: String): ArrayList<CustomTargets> {
            // The !! and the later asJsonArray throw if deserialize yields null or the reply lacks
            // a Group array; there is no empty-list fallback.
            val jsonResult = JsonObjectDeserializer().deserialize(content)!!
            val groupArray = jsonResult.get("Group").asJsonArray
            val gson = Gson()
            val userSelectArray = ArrayList<CustomTargets>()
            groupArray.forEach {
                userSelectArray.add(gson.fromJson(it, CustomTargets::class.java))
            }
            return userSelectArray
        }
    }

}
