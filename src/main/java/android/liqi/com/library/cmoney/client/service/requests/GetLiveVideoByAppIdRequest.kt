/*
 * Builds an IISRequest for one page of live videos, with no body and the MEDIA path. Its
 * parameters take the current user's guid and authToken from UserService when the request is
 * constructed. The nested Deserializer first extracts a JSON array from the response, then maps
 * each element to LiveVideo. It returns null when no array is found.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.LiveVideo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * The constructor takes fetchCount before skipCount, the reverse of GetMediaListByAppIdRequest, so
 * check the argument order at call sites.
 */
class GetLiveVideoByAppIdRequest(fetchCount: Int, skipCount: Int) : IISRequest.DataInterface<List<LiveVideo>> {
    override val body: String? = null

    /**
     * Evaluated once at construction, so a later change of guid or token is not picked up. For
     * paging, skipCount 20 with fetchCount 10 asks for items 21 to 30. chargeType is always sent
     * as 0.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_LIVE_VIDEO_LIST.value),
            Pair("guid", UserService.getInstance().guid),
            Pair("appId", IISRequest.appId),
            Pair("authToken", UserService.getInstance().authToken),
            Pair("skipCount", skipCount),
            Pair("fetchCount", fetchCount),
            Pair("chargeType", 0)
    )

    override val deserializer: ResponseDeserializable<List<LiveVideo>> get() {
        return deserializerValue
    }

    override val path: String get() {
        return pathValue
    }

    private val deserializerValue = Deserializer()
    private val pathValue = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<List<LiveVideo>> {
        override fun deserialize(content: String): List<LiveVideo>? {
            val array = JsonArrayDeserializer().deserialize(content)
            val gson = Gson()
            // A null array yields null rather than an empty list. All elements share one Gson
            // instance.
            return array?.map { gson.fromJson(it, LiveVideo::class.java) }
        }
    }
}
