package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelInfo
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetOceanChannelInfoRequest(channelId: Long, builder: GetChannelInfoRequest.NeedInfoBuilder) :
    OceanRequest.DataInterface<ChannelInfo> {

    override val path: String = OceanRequest.Path.CHANNEL_INFO.value
    override val params: List<Pair<String, Any>>? = null
    /**
     * The body is built on first access, so the builder's state at that moment is what gets sent.
     */
    override val body by lazy { getOceanChannelInfoBody(channelId, builder) }
    /**
     * Reuses GetChannelInfoRequest's parser, so both requests parse responses the same way.
     */
    override val deserializer: ResponseDeserializable<ChannelInfo> = GetChannelInfoRequest.Deserializer()

}
