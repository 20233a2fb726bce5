/*
 * Sends a request to join a club channel, with an optional message, and turns the reply into the
 * user's position in that club. The JSON body is built once, at construction, with the current
 * UserService credentials. The nested Deserializer reads the MemberPosition field through a
 * private wrapper model, and the enum maps the server's numeric codes to positions.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class JoinClubRequest(channelId: Long, message: String? = null): OceanRequest.DataInterface<JoinClubRequest.MemberPosition> {

    override val path = OceanRequest.Path.JOIN_CLUB.value
    override val params: List<Pair<String, Any>>? = null
    override val body = Gson().toJson(mapOf(
        "ChannelId" to channelId,
        "Message" to message,
        "AppId" to OceanRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    ))
    override val deserializer: ResponseDeserializable<MemberPosition> = Deserializer()

    class Deserializer: ResponseDeserializable<MemberPosition> {

        override fun deserialize(content: String) =
            Gson().fromJson(content, Model::class.java).memberPosition

        @Suppress("unused")
        private data class Model(
            @SerializedName("MemberPosition")
            val memberPosition: MemberPosition
        )
    }


    enum class MemberPosition {

        @SerializedName("0")
        NAVER_JOINED,

        // 黑名單
        @SerializedName("1")
        IN_BLACK_LIST,

        // 離開社團
        @SerializedName("2")
        LEAVE,

        // 審核中
        @SerializedName("4")
        REVIEWED,

        // 邀請
        @SerializedName("8")
        INVITED,

        // 外人(可瀏覽)
        @SerializedName("24")
        OUTSIDER_CAN_BROWSE,

        // 內部成員
        @SerializedName("32")
        NORMAL,

        // 管理員
        @SerializedName("512")
        MANAGER,

        // 創建者
        @SerializedName("2048")
        CREATOR;

        // Both checks rely on the declaration order of the constants
        val canBrowse: Boolean
            get() = ordinal >= OUTSIDER_CAN_BROWSE.ordinal

        /**
         * INVITED (ordinal 4) fails both checks. OUTSIDER_CAN_BROWSE (5) passes only canBrowse.
         * NORMAL (6) through CREATOR (8) pass both.
         */
        val isInClub: Boolean
            get() = ordinal >= NORMAL.ordinal
    }
}
