/*
 * Builds a channel-info request that posts a JSON body with the app id, the current user's guid
 * and auth token, the channel id and the built NeedInfo value. It has no query params, and it
 * parses the reply with GetChannelInfoRequest's deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetOceanChannelInfoRequest(channelId: Long, builder: GetChannelInfoRequest.NeedInfoBuilder) :
    OceanRequest.DataInterface<ChannelInfo> {

    override val path: String = OceanRequest.Path.CHANNEL_INFO.value
    override val params: List<Pair<String, Any>>? = null
    /**
     * Lazy, so the guid and token are read from UserService on first access, not at construction.
     */
    override val body by lazy { getOceanChannelInfoBody(channelId, builder) }
    override val deserializer: ResponseDeserializable<ChannelInfo> = GetChannelInfoRequest.Deserializer()

}

private fun getOceanChannelInfoBody(channelId: Long, builder: GetChannelInfoRequest.NeedInfoBuilder): String =
    Gson().toJson(mapOf(
        "AppId" to OceanRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "ChannelId" to channelId,
        "NeedInfo" to builder.build()))
