/*
 * Fetches a club channel's announcements. The channel id goes into the path, and the app id, guid
 * and auth token go in a JSON body. The nested Deserializer reads the reply's Announcements array
 * into ClubAnnouncements objects with Gson, then copies each article's author info onto that
 * article's own author fields.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class OceanReadAnnouncementsRequest(
    private val guid: String,
    private val authToken: String,
    private val channelId:Long
) : OceanRequest.DataInterface<ArrayList<ClubAnnouncements>> {
    override val params: List<Pair<String, Any>>? = null
    override val deserializer: ResponseDeserializable<ArrayList<ClubAnnouncements>> = Deserializer()
    override val path = OceanRequest.Path.ReadAnnouncements.value.format(channelId)
    override val body = getJsonBody()

    private fun getJsonBody(): String {
        val data = mapOf(
            "AppId" to OceanRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )
        return Gson().toJson(data)
    }

    class Deserializer: IISResponseDeserializable<ArrayList<ClubAnnouncements>> {
        override fun deserialize(response: Response): ArrayList<ClubAnnouncements> {
            try {
                // Decodes the raw bytes as UTF-8 and hands them to the string overload, so both
                // entry points parse the same way.
                return deserialize(String(response.data, Charsets.UTF_8))
            } finally {
                // The finally closes the body stream even when parsing throws.
                response.body().toStream().close()
            }
        }

        override fun deserialize(content: String): ArrayList<ClubAnnouncements> {
            val jsonObject: JsonObject = Gson().fromJson(content, JsonObject::class.java)
            // A reply with no Announcements member gives an empty list rather than null.
            return jsonObject.getAsJsonArray("Announcements")?.let {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // ClubAnnouncements objects instead of plain maps.
                val listType = object : TypeToken<ArrayList<ClubAnnouncements>>() {}.type
                val announcements: ArrayList<ClubAnnouncements> = Gson().fromJson(it, listType)

                // Copy the author details onto each article
                announcements.forEach {
                    // Articles whose authorInfo is null keep their author fields unchanged.
                    it.article.authorInfo?.let { info ->
                        it.article.apply {
                            authorName = info.channelName
                            authorChannelId = info.channelId
                            authorChannelType = info.channelType
                            authorImage = info.image
                            levelInfo = info.levelInfo
                            diamondInfo = info.diamondInfo
                        }
                    }
                }
                return announcements
            } ?: arrayListOf()
        }
    }
}
