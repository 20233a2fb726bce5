package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import org.json.JSONObject

class GetMemberBonusRequest : IISRequest.DataInterface<Int> {

    /**
     * These keys are capitalised, unlike the media requests.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.GET_MEMBER_BONUS.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<Int> = Deserializer()

    override val path: String = IISRequest.Path.LOGINCHECK.value

    class Deserializer : IISResponseDeserializable<Int> {
        override fun deserialize(content: String): Int {
            // Any parse failure or a missing "Bonus" is thrown, so a failed read is reported as a
            // failure rather than as a zero balance.
            return try {
                JSONObject(content).getInt("Bonus")
            } catch (e: Exception) {
                throw IllegalStateException("Bonus could not be read from the response", e)
            }
        }
    }
}
