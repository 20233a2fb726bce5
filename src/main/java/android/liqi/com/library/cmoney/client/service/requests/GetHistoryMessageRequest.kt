/*
 * Builds a chat-room request with the GET_OLD_MESSAGE action and turns the server's JSON reply
 * into a time-sorted list of MessageInfo. The constructor arguments go into params next to the
 * action, while path and the null body are fixed. The nested Deserializer first parses the raw
 * text with JsonObjectDeserializer. It then maps each element of the "ReadMessages" array through
 * a Gson instance that has MessageInfo.Deserializer registered, and sorts the result by created.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

class GetHistoryMessageRequest(roomID: Int, firstMessageID: Long, guid: String)
    : CMTalkRequest.DataInterface<ArrayList<MessageInfo>> {
    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value
    override val body: String? = null

    /**
     * Params are built once, at construction, so the request always carries the values it was
     * created with.
     */
    override val params: List<Pair<String, Any>> = listOf(
                Pair("Action", CMTalkRequest.Action.GET_OLD_MESSAGE.value),
                Pair("RoomId", roomID),
                Pair("FirstMessageId", firstMessageID),
                Pair("Guid", guid))

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<MessageInfo>> {
        // If JsonObjectDeserializer yields null, or the object has no "ReadMessages", the elvis at
        // the end returns an empty list instead of null.
        override fun deserialize(content :String): ArrayList<MessageInfo> = with(JsonObjectDeserializer().deserialize(content)) {
            this?.let {
                // A new Gson with the custom adapter is built on each call, so every element goes
                // through MessageInfo.Deserializer.
                GsonBuilder().registerTypeAdapter(MessageInfo::class.java, MessageInfo.Deserializer())
                        .create()
                        .run {
                            it["ReadMessages"]?.asJsonArray
                                    ?.map<JsonElement, MessageInfo> {
                                        // Here `it` is the array element, shadowing the outer JSON
                                        // object.
                                        fromJson(it, MessageInfo::class.java)
                                    }
                                    ?.let { infoList ->
                                        //預設照時間排序
                                        ArrayList(infoList).let { list ->
                                            if (list.size > 1) {
                                                // Sorts ascending and stably, so created values 5,
                                                // 2, 9 become 2, 5, 9 and equal times keep server
                                                // order; lists of 0 or 1 items skip the sort.
                                                list.sortBy { it.created }
                                            }
                                            list
                                        }
                                    }
                }
            } ?: arrayListOf()
        }
    }
}
