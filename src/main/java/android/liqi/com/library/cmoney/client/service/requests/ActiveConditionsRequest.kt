/*
 * Describes the request that switches a set of conditions on or off for one user, using the guid
 * and token passed in, and reads back only whether the server reported success.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import android.liqi.com.library.cmoney.client.service.requests.IISRequest.Companion.appId

class ActiveConditionsRequest(val guid: String, val authToken: String, val conditionIds: List<Long>, val isActive: Boolean):
    IISRequest.DataInterface<Boolean> {
    /**
     * This is a getter, so the list is rebuilt on each read. The ids are comma-joined: [3, 7]
     * becomes "3,7", and an empty list becomes an empty string.
     */
    override val params: List<Pair<String, Any>>
        get() {
            return listOf(
                "AppId" to appId,
                "Guid" to guid,
                "AuthToken" to authToken,
                "ConditionIds" to conditionIds.joinToString(","),
                "IsActive" to isActive
            )
        }
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            val sof = Gson().fromJson<SuccessOrFailure>(content, SuccessOrFailure::class.java)
            return sof.isSuccess
        }
    }

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()
    override val path: String = AppRequest.Path.ACTIVE_CONDITIONS.value

}
