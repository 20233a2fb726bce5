/*
 * Describes one chat message as Gson reads it from JSON, with each property bound to its JSON key
 * by its annotation. The Type and SpeakerType enums turn numeric string codes into constants, and
 * created turns the stored seconds into a Date. Deserializer parses a JSON object into this class
 * and then switches the avatar link to https.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Date

data class MessageInfo(
        @SerializedName("MessageId")
        val id: Long,
        @SerializedName("MessageType")
        val type: Type,
        @SerializedName("MemberPK")
        val memberPK: Int,
        @SerializedName("NickName")
        var nickname: String = "",
        @SerializedName("MemberImage")
        var memberImage: String,
        @SerializedName("SpeakerType")
        val speakerType: SpeakerType,
        @SerializedName("ImageName")
        val messageImageName: String = "",
        @SerializedName("Message")
        val message: String,
        @SerializedName("ThumbnialHeight")
        val thumbnailHeight: Int = 0,
        @SerializedName("ThumbnialName")
        val thumbnailName: String = "",
        @SerializedName("ThumbnialWidth")
        val thumbnailWidth: Int = 0,
        @SerializedName("ShareRoomId")
        val shareRoomID: Int = 0,
        @SerializedName("ShareRoomName")
        val shareRoomName: String = "",
        @SerializedName("TargetMemberPK")
        val targetMemberPK: Int = 0,
        @SerializedName("TargetNickName")
        val targetNickName: String = "",
        @SerializedName("IsPrivate")
        val isPrivate: Boolean,
        @SerializedName("LikeCount")
        var likeCount: Int = 0,
        @SerializedName("IsLiked")
        var isLiked: Boolean = false,
        @SerializedName("BrokerageId")
        val brokerageId: String = "",
        @SerializedName("CommKey")
        val commKey: String? = null,
        @SerializedName("Url")
        val newsUrl: String? = null,
        @SerializedName("CreateTime")
        private val createdTimeSeconds: Long
) {
    // Computed again on each read: the stored value is in seconds and Date needs milliseconds, so
    // 1,600,000,000 seconds becomes 1,600,000,000,000 ms.
    val created: Date
        get() = Date(createdTimeSeconds * 1000)

    // Gson's enum adapter matches the JSON value against the annotation names, so "4" becomes
    // STICKER; a code with no matching constant reads as null.
    enum class Type {
        @SerializedName("1")
        TEXT,
        @SerializedName("2")
        IMAGE,
        @SerializedName("3")
        INVITE,
        @SerializedName("4")
        STICKER,
        @SerializedName("5")
        BROKERAGE,
        @SerializedName("6")
        NEWS
    }

    // The same code mapping applies here, so "3" reads as MINE.
    enum class SpeakerType {
        @SerializedName("1")
        GENERAL,
        @SerializedName("2")
        MANAGER,
        @SerializedName("3")
        MINE
    }

    class Deserializer : JsonDeserializer<MessageInfo?> {
        /**
         * Returns null when json is null; otherwise the element is read as an object.
         */
        override fun deserialize(json: JsonElement?, typeOfT: java.lang.reflect.Type?, context: JsonDeserializationContext?): MessageInfo? {

            return json?.asJsonObject?.let {
                // A fresh Gson has none of the caller's registered adapters, so this call does not
                // re-enter this deserializer.
                val chat = Gson().fromJson(it, MessageInfo::class.java)
                // Load member avatars over HTTPS
                chat.memberImage = chat.memberImage.replace("http://", "https://")
                chat
            }
        }
    }
}
