/*
 * Deletes one custom group, chosen by docNo, through the custom group endpoint for the current
 * member and returns the IsSuccess flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class DeleteCustomGroupRequest(docNo: Int) : IISRequest.DataInterface<Boolean> {

    /**
     * Keys are sent in lowercase exactly as written; the session values are captured at
     * construction.
     */
    override val params = listOf(
        "action" to IISRequest.Action.DELETE_CUSTOM_GROUP.value,
        "appid" to IISRequest.appId,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken,
        "docNo" to docNo)

    override val body: String? = null
    /**
     * The same path also serves reading groups and lists; the action value selects deletion.
     */
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
