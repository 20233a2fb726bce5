/*
 * Builds a block-member request on the chat room path. The room id, the comma-joined member list
 * and the user's guid are sent as parameters with no body. The reply counts as success only when
 * its ResponseCode is 1.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService

import com.google.gson.Gson
import com.google.gson.JsonObject

internal class BlockMemberRequest(roomID: Int, blockList: List<String>) : CMTalkRequest.DataInterface<Boolean> {

    override val body: String?
        get() = null

    override val path: String
        get() = CMTalkRequest.Path.CHAT_ROOM.value

    // Built once at construction, so the guid is the one current when the request is created
    override val params: List<Pair<String, Any?>>? = run {
            val params = ArrayList<Pair<String, Any?>>()

            params.add(Pair("Action", CMTalkRequest.Action.BLOCK_MEMBER.value))
            params.add(Pair("RoomId", roomID))
            // Members are joined into one string, so ["a","b"] becomes "a,b" and an empty list
            // becomes an empty string.
            params.add(Pair("BlockList", blockList.joinToString(",")))
            params.add(Pair("Guid", UserService.instance.guid))

            params
        }


    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // Content that does not parse, or that has no ResponseCode, lands in the catch and
            // gives false instead of an exception.
            try {
                val body = Gson().fromJson(content, JsonObject::class.java)
                var responseCode: Int = body.get("ResponseCode").asInt
                return responseCode == 1;

            } catch (e: Exception) {
                return false
            }
        }
    }

}
