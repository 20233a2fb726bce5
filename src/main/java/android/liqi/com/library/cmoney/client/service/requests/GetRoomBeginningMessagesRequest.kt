/*
 * Builds a chat-room request for one room's opening messages and turns the response text into a
 * Room. The deserializer reads the same JSON twice. The first pass fills a Room that Gson starts
 * from Room(roomID). The second pass reads a RoomBeginningMessage, using MessageInfo's own
 * deserializer for each message. Both message lists are sorted oldest first and attached to the
 * room, and a blacklisted user's room is marked to stop polling.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.Room
import android.liqi.com.library.cmoney.client.model.RoomBeginningMessage
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class GetRoomBeginningMessagesRequest(chatRoomID: Int, guid: String) : CMTalkRequest.DataInterface<Room> {
    override val body: String? = null
    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value

    override val params: List<Pair<String, Any>> = listOf(
                "Action" to CMTalkRequest.Action.GET_ROOM_BEGINNING_MESSAGES.value,
                "RoomId" to chatRoomID,
                "guid" to guid
        )
    override val deserializer: Deserializer

    init {
        // The room id comes from the request, not the response, so it is handed to the
        // deserializer to seed every parsed Room.
        deserializer = Deserializer(chatRoomID)
    }

    class Deserializer constructor(private val roomID: Int) : IISResponseDeserializable<Room> {
        override fun deserialize(content: String): Room {
            var room: Room


            val instanceCreator = object : InstanceCreator<Room> {
                // Gson asks this creator for the instance before it fills fields from the JSON, so
                // the Room starts from Room(roomID) and matching JSON fields then overwrite it.
                override fun createInstance(type: Type): Room {
                    return Room(roomID)
                }
            }



            val gson = GsonBuilder()
                    .registerTypeAdapter(Room::class.java, instanceCreator)
                    .create()


            room = gson.fromJson(content, Room::class.java)


            val gsonForRoomBeginningMessage = GsonBuilder()
                    .registerTypeAdapter(MessageInfo::class.java, MessageInfo.Deserializer())
                    .create()

            // The same content is parsed again as a RoomBeginningMessage to get both message
            // lists.
            val roomBeginningMessage = gsonForRoomBeginningMessage.fromJson(
                    content, RoomBeginningMessage::class.java)

            // Both lists are sorted by creation time, oldest first. Lists with zero or one entry
            // are left as they are.
            if (roomBeginningMessage.additionalMessages.size > 1)
                roomBeginningMessage.additionalMessages.sortBy { it.created }
            if (roomBeginningMessage.lastMessages.size > 1)
                roomBeginningMessage.lastMessages.sortBy { it.created }

            // The additional messages replace the room's messages first, and only then are the
            // last messages passed to addUnReadMessages.
            room.messages = roomBeginningMessage.additionalMessages
            room.addUnReadMessages(roomBeginningMessage.lastMessages)

            // Identity comparison is enough here because the positions are enum constants.
            if (room.myPosition === Room.UserPosition.BLACK_LIST) {
                room.isStopPolling = true
            }

            return room
        }
    }
}
