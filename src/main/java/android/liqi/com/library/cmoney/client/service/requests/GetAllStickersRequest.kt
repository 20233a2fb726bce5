/*
 * Fetches every sticker for the chat room. The params are fixed: the all-stickers action with icon
 * color type 2. The deserializer pulls the "Stickers" array out of the response object and returns
 * it as a list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Stickers
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GetAllStickersRequest : CMTalkRequest.DataInterface<ArrayList<Stickers>> {
    /**
     * Nothing here depends on caller input, so the list is built once at construction.
     */
    override val params: List<Pair<String, Any>> = listOf(
        "Action" to CMTalkRequest.Action.GET_ALL_STICKERS.value,
        "IconColorType" to 2
    )
    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value
    override val body: String? = null
    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<Stickers>> {
        override fun deserialize(content: String): ArrayList<Stickers> {
            // If the response yields no object, or the object has no "Stickers" member, the result
            // is an empty list rather than an error.
            val jsonObject = JsonObjectDeserializer().deserialize(content) ?: return arrayListOf()
            val stickersElement = jsonObject.get("Stickers") ?: return arrayListOf()
            // The anonymous TypeToken subclass keeps the generic element type. Gson needs it to
            // build Stickers objects rather than maps.
            val stickersType = object : TypeToken<ArrayList<Stickers>>() {}.type
            return Gson().fromJson(stickersElement, stickersType)
        }
    }
}
