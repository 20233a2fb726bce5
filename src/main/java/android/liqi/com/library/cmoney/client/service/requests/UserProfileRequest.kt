/*
 * Fetches the member profile through the login-check path and builds a UserProfile from the reply.
 * The nested Deserializer returns null only when JsonObjectDeserializer yields null. Otherwise it
 * requires every field it reads, and a missing or JSON-null field throws out of deserialize
 * instead of producing null.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class UserProfileRequest(guid: String, accessToken: String): IISRequest.DataInterface<UserProfile>{
    override val body: String? = null
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val params: List<Pair<String, Any>> = listOf(
            "Action" to IISRequest.Action.GETMEMBERPROFILE.value,
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to accessToken
    )
    override val deserializer: Deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<UserProfile> {
        override fun deserialize(content: String): UserProfile? {
            val json = JsonObjectDeserializer().deserialize(content) ?: return null
            val image = json.get("ImagePath").asString.replace("http://", "https://")
            val nickname = json.get("NickName").asString
            val email = json.get("Email").asString
            val channelId = json.get("ChannelId").asInt
            val channelImage = json.get("ChannelImage").asString
            val fbImage = json.get("FBImage").asString
            val hasBindedFb = json.get("HasBindedFb").asBoolean
            val isUseFbImage = json.get("IsUseFbImage").asBoolean
            val registerTime = json.get("RegisterTime").asLong
            // The first three arguments are positional, so their order must match UserProfile's
            // constructor; the rest are passed by name.
            return UserProfile(image, nickname, email,
                    channelId = channelId,
                    channelImage = channelImage,
                    fbImage = fbImage,
                    hasBindedFb = hasBindedFb,
                    isUseFbImage = isUseFbImage,
                    registerTime = registerTime
            )
        }
    }
}
