/*
 * Builds an IISRequest for a page of media items belonging to a caller-chosen app, filtered by
 * charge type, using the MEDIA path and no body. The nested Deserializer extracts a JSON array
 * from the response and maps each element to MediaByAppId. If no array is found, it returns an
 * empty list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaByAppId
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import android.liqi.com.library.utility.EnumHelper
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * Arguments come skipCount first, then fetchCount. appId comes from the caller, so this request
 * can target an app other than IISRequest.appId.
 */
class GetMediaListByAppIdRequest(skipCount: Int, fetchCount: Int, chargeType: EnumHelper.ChargeType, appId: Int): IISRequest.DataInterface<List<MediaByAppId>> {
    /**
     * Built once at construction, so guid and authToken are whatever UserService holds at that
     * moment. chargeType is sent as its value field. For example, skipCount 0 with fetchCount 20
     * requests the first twenty items.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_LIST_BY_APP_ID.value),
            Pair("guid", UserService.getInstance().guid),
            Pair("appId", appId),
            Pair("authToken", UserService.getInstance().authToken),
            Pair("skipCount", skipCount),
            Pair("fetchCount", fetchCount),
            Pair("chargeType", chargeType.value)
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<List<MediaByAppId>> get() {
        return deserializerValue
    }
    override val path: String get() {
        return pathValue
    }

    private val deserializerValue = Deserializer()
    private val pathValue = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<List<MediaByAppId>> {
        override fun deserialize(content: String): List<MediaByAppId> {
            // Returns an empty list rather than null when no array is found, so callers can
            // iterate the result without a null check. This differs from the live video request.
            val array = JsonArrayDeserializer().deserialize(content)?: return emptyList()
            val gson = Gson()
            return array.map { gson.fromJson(it, MediaByAppId::class.java) }
        }
    }
}
