/*
 * Describes a CMTalkRequest.DataInterface that asks for the live rooms of a given guid: the query
 * parameters, the MEDIA path and an empty body. The nested Deserializer reads the response as a
 * Living object and returns its rooms list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Living
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetLiveRoomsRequest(val guid: String): CMTalkRequest.DataInterface<ArrayList<Living.Room>> {
    /**
     * This is a getter, so the list is rebuilt on every read. The guid comes from the constructor,
     * not from UserService.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            Pair("Action", CMTalkRequest.Action.GET_LIVE_ROOM_LIST.value),
            Pair("Guid", guid),
            Pair("appId", CMTalkRequest.appId)
        )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<Living.Room>> get() {
        return deserializerValue
    }
    override val path: String get() {
        return pathValue
    }

    private val deserializerValue = Deserializer()
    private val pathValue = CMTalkRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<ArrayList<Living.Room>> {
        override fun deserialize(content: String): ArrayList<Living.Room> {
            // Parses the whole body as Living and hands back only its rooms field.
            return Gson().fromJson(content, Living::class.java).rooms
        }
    }
}
