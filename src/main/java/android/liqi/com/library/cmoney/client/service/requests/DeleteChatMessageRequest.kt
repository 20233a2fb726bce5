/*
 * Builds the chat-room request that deletes messages and replies from one room, and turns the
 * reply into a ResponseCodeData, raising an error when the reply has no ResponseCode.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.google.gson.Gson

/**
 *
 * 刪除留言或回覆
 *
 * @param roomId 聊天室ID
 * @param messageIds 留言和回覆ID
 */
class DeleteChatMessageRequest(
        roomId: Int,
        messageIds: List<Long>
) : CMTalkRequest.DataInterface<ResponseCodeData> {

    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value

    /**
     * Built once when the object is constructed, so the Guid is read from UserService at that
     * moment; ids [5, 9] are sent as "5,9".
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("Action", CMTalkRequest.Action.DELETE_MESSAGE.value),
            Pair("MessageIds", messageIds.joinToString(",")),
            Pair("RoomId", roomId),
            Pair("Guid", UserService.instance.guid)
    )

    override val body: String? = null

    override val deserializer = Deserializer()

    /**
     * 回應缺少 ResponseCode 時視為錯誤
     */
    class Deserializer : IISResponseDeserializable<ResponseCodeData> {

        // Only a JSON object with a ResponseCode key is parsed; any other reply becomes the
        // message of the thrown exception.
        override fun deserialize(content: String): ResponseCodeData? = when {
            JsonObjectDeserializer()
                    .deserialize(content)
                    ?.get("ResponseCode") != null -> Gson().fromJson(content, ResponseCodeData::class.java)
            else -> throw Exception(content)
        }
    }
}
