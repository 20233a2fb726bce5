/*
 * Builds a query-only request for one page of the user's paid media, paged by skip and fetch
 * counts, with the user's guid and token. The deserializer maps each element of the reply array to
 * PaidMedia.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.PaidMedia
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetPaidMediaRequest(skipCount: Int, fetchCount: Int) : IISRequest.DataInterface<List<PaidMedia>> {
    override val path: String = IISRequest.Path.MEDIA.value
    /**
     * Values are Any? because the guid and token read from UserService may be null.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.GET_PAID_MEDIA_LIST.value,
        "guid" to UserService.instance.guid,
        "appId" to IISRequest.appId,
        "authToken" to UserService.instance.authToken,
        "skipCount" to skipCount,
        "fetchCount" to fetchCount
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<List<PaidMedia>> = Deserializer()

    class Deserializer : IISResponseDeserializable<List<PaidMedia>> {
        override fun deserialize(content: String): List<PaidMedia> {
            // When no array is produced, the result is an empty list rather than null.
            return JsonArrayDeserializer().deserialize(content)?.let { array ->
                val gson = Gson()
                array.map { gson.fromJson(it, PaidMedia::class.java) }
            } ?: emptyList()
        }
    }
}
