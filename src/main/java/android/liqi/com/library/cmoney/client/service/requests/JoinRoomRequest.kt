/*
 * Asks the chat-room service to join a given room for a guid and reports whether the join
 * succeeded.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.Gson
import com.google.gson.JsonObject

class JoinRoomRequest(roomID: Int, guid: String): CMTalkRequest.DataInterface<Boolean> {

    override val path = CMTalkRequest.Path.CHAT_ROOM.value
    override val body: String? = null
    override val params = listOf(
        "Action" to CMTalkRequest.Action.JOIN_ROOM.value,
        "RoomId" to roomID,
        "join" to true,
        "Guid" to guid
    )
    override val deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<Boolean> {
        // Any exception, such as content that does not parse or a responseCode that is missing or
        // not a number, is caught and gives false. Only a code of 1 gives true.
        override fun deserialize(content: String) = try {
            Gson().fromJson(content, JsonObject::class.java)["responseCode"].asInt == 1
        } catch (e: Exception) {
            false
        }
    }
}
