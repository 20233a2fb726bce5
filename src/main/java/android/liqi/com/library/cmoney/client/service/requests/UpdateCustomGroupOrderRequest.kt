/*
 * Sends a new ordering of the user's custom groups and reports success as a Boolean. Every
 * parameter is fixed when the object is built: guid and authtoken are read from
 * UserService.instance at that moment, and getOrderMapParam flattens the groups into the ordermap
 * string. IsSuccessDeserializer turns the reply into the result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

internal class UpdateCustomGroupOrderRequest(private val customGroup: List<CustomTargets>) :
    IISRequest.DataInterface<Boolean> {
    override val body: String? = null
    override val params: List<Pair<String, Any?>> = listOf(
            "action" to IISRequest.Action.UPDATE_CUSOMT_GROUP_ORDER.value,
            "appid" to IISRequest.appId,
            "guid" to UserService.instance.guid,
            "authtoken" to UserService.instance.authToken,
            "ordermap" to getOrderMapParam()
        )
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    // Builds "{docNo:order,docNo:order}" from the custom groups
    private fun getOrderMapParam(): String {
        var orderListStr = StringBuilder()
        customGroup.forEach { group ->
            orderListStr.append("${group.docNo}:${group.order},")
        }

        // Drops the trailing comma. Groups (docNo 5, order 1) and (docNo 7, order 2) give
        // "5:1,7:2,", which becomes "{5:1,7:2}"; an empty list gives "{}".
        var orderListStrTrim = orderListStr.toString().dropLast(1)
        return "{$orderListStrTrim}"
    }
}
