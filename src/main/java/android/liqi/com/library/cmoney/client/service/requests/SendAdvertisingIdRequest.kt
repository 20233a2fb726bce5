/*
 * Builds a request that sends an advertising id and a guid to the LOGINCHECK path under the
 * ADD_ADVERTISING_ID action. It reduces the reply to its success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

internal class SendAdvertisingIdRequest(
        private val advertisingId: String? = null,
        private val guid: String? = null): IISRequest.DataInterface<Boolean> {

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    override val body: String? = null

    /**
     * This is a getter, so the list is rebuilt on every read. A null id or guid is passed on as a
     * null value, not dropped from the list.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
                Pair("action", IISRequest.Action.ADD_ADVERTISING_ID.value),
                Pair("guid", guid),
                Pair("aaid", advertisingId)
        )

    override val path: String = IISRequest.Path.LOGINCHECK.value

    class Deserializer : IISResponseDeserializable<Boolean> {

        override fun deserialize(content: String): Boolean {
            return Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
        }
    }

}
