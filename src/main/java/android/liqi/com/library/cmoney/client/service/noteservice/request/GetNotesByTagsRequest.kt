/*
 * Describes the POST for notes filtered by tag IDs: a path from NoteRequest.Path, no query
 * parameters, and a JSON body built from the constructor values plus NoteRequest.appId. The nested
 * Deserializer turns the response text into a NoteBlog list.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.request

import android.liqi.com.library.cmoney.client.service.noteservice.model.NoteBlog
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetNotesByTagsRequest(
        val tags: List<Long>,
        val baseNoteId: Long,
        val fetchSize: Int,
        val guid: String,
        val authToken: String): NoteRequest.DataInterface<ArrayList<NoteBlog>> {
    
    override val deserializer: ResponseDeserializable<ArrayList<NoteBlog>> = Deserializer()

    class Deserializer: IISResponseDeserializable<ArrayList<NoteBlog>> {
        override fun deserialize(content: String): ArrayList<NoteBlog> {

            // The response is an object that holds the list under "Notes". If that key is absent,
            // an empty list is returned instead of an error.
            val jsonObject = Gson().fromJson(content, JsonObject::class.java)
            val asJsonArray = jsonObject.getAsJsonArray("Notes")

            return if (asJsonArray != null) {
                // The anonymous TypeToken subclass keeps the NoteBlog element type, which generics
                // would otherwise lose at runtime.
                val type: Type = object : TypeToken<ArrayList<NoteBlog>>() {}.type
                Gson().fromJson<ArrayList<NoteBlog>>(asJsonArray, type)
            } else {
                ArrayList()
            }
        }
    }

    override val path: String = NoteRequest.Path.GetNotesByTags.value

    /**
     * The setter is private and nothing in this class assigns it, so params stays null.
     */
    override var params: List<Pair<String, Any>>? = null
        private set

    /**
     * The body is rebuilt on each read. LinkedHashMap keeps the keys in insertion order, so the
     * JSON fields appear in the order written here.
     */
    override val body: String get() {
        val dict = LinkedHashMap<String, Any>()

        dict["TagIds"] = this.tags
        dict["BaseNoteId"] = this.baseNoteId
        dict["FetchSize"] = this.fetchSize
        dict["Guid"] = this.guid
        dict["AuthToken"] = this.authToken
        dict["AppId"] = NoteRequest.appId

        return Gson().toJson(dict)
    }
}
