/*
 * Describes one note-fetch call by tag. It uses a fixed path and action, a query list rebuilt on
 * every read of params, and a deserializer that turns the reply's Notes array into Blog objects.
 * Tags go out as one comma-joined string, and each optional filter is sent only when it is set.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Blog
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetBlogsByTagRequest(
    val tags: List<Long>,
    val noteId: Long? = null,
    val fetchSize: Int? = null,
    val fetchDay: Int? = null,
    val blogId: Int? = null,
    private val isShowAllFree: Boolean = false
) : NotesRequest.DataInterface<ArrayList<Blog>> {

    override val body: String? = null

    override val path: String = NotesRequest.Path.CHIP_K_API.value

    override val deserializer: ResponseDeserializable<ArrayList<Blog>> = Deserializer()

    override val params: List<Pair<String, Any>>
        get() = mutableListOf<Pair<String, Any>>(
            Pair("action", NotesRequest.Action.GET_NOTES_BY_TAGS.value),
            Pair("tags", tags.joinToString(",")),
            Pair("isshowallfree", isShowAllFree)
        ).also {
            // Each optional key is appended after the three fixed pairs only when non-null; with
            // noteId = 5 and the rest null, the list has four pairs, ending with (noteid, 5).
            noteId?.let { noteId -> it.add(Pair("noteid", noteId)) }
            fetchSize?.let { fetchSize -> it.add(Pair("fetchsize", fetchSize)) }
            fetchDay?.let { fetchDay -> it.add(Pair("fetchday", fetchDay)) }
            blogId?.let { blogId -> it.add(Pair("blogid", blogId)) }
        }.toList()

    class Deserializer : IISResponseDeserializable<ArrayList<Blog>> {
        override fun deserialize(content: String): ArrayList<Blog> {
            return Gson().fromJson(content, JsonObject::class.java).let {
                // A reply with no Notes member yields an empty list instead of an error.
                val blogsNode = it.getAsJsonArray("Notes") ?: return ArrayList()
                val blogArrayType: Type = object : TypeToken<ArrayList<Blog>>() {}.type
                // 用GSON轉換Blog輕量化物件
                Gson().fromJson(blogsNode, blogArrayType)
            }
        }

    }
}
