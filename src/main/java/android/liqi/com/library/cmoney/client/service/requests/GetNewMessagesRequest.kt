/*
 * Builds a polling request for new message info in several chat rooms. Room ids and status codes
 * go as comma-joined query parameters with the guid, and there is no body. The nested deserializer
 * parses the reply into a RoomNewMessage using the MessageInfo adapter, then sorts each room's
 * unread messages.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.RoomNewMessage
import com.google.gson.GsonBuilder

class GetNewMessagesRequest(chatRoomIDs: List<Int>, statusCodes: List<Int>, guid: String) :
    CMTalkRequest.DataInterface<RoomNewMessage> {
    override val body: String? = null
    override val path: String = CMTalkRequest.Path.POLLING.value
    override val params: List<Pair<String, Any>> = listOf(
        "Action" to CMTalkRequest.Action.GET_ROOM_NEW_MESSAGE_INFO.value,
        "RoomIds" to chatRoomIDs.joinToString(",") { it.toString() },
        "StatusCodes" to statusCodes.joinToString(",") { it.toString() },
        "guid" to guid
    )
    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<RoomNewMessage> {
        override fun deserialize(content: String): RoomNewMessage {
            val gson = GsonBuilder()
                .registerTypeAdapter(MessageInfo::class.java, MessageInfo.Deserializer())
                .create()
            return gson.fromJson(content, RoomNewMessage::class.java).apply {
                rooms.forEach { roomInfo ->
                    roomInfo.unreadMessages.sortWith(compareBy { it.id })
                }
            }
        }
    }
}
