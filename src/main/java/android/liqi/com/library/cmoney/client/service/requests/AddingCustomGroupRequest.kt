/*
 * Describes the request that creates a named custom group for the current user. It posts
 * lower-case keys with credentials from UserService and answers with the new group as
 * CustomTargets.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Action
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Path
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class AddingCustomGroupRequest(val name: String): IISRequest.DataInterface<CustomTargets> {
    /**
     * Built once at construction; the authToken!! throws when no token is stored.
     */
    override val params: List<Pair<String, Any?>>  = listOf(
        "action" to Action.ADDING_CUSTOM_GROUP.value,
        "appid" to appId,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken!!,
        "docName" to name
    )
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<CustomTargets> {
        override fun deserialize(content: String): CustomTargets {
            val ct = Gson().fromJson<CustomTargets>(content, CustomTargets::class.java)
            // Keeps only the number and name from the reply and gives the new group an empty
            // target list, so any list in the JSON is dropped.
            return CustomTargets(ct.docNo, ct.docName, arrayListOf())
        }
    }

    override val deserializer: ResponseDeserializable<CustomTargets> = Deserializer()
    override val path: String = Path.GETCUSTOMGROUPANDLIST.value

}
