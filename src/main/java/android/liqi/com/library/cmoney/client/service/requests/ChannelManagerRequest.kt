/*
 * Requests a channel's manager from the channel-manager path. The channel id is wrapped by
 * OceanRequest.data and sent as a JSON body with no parameters. The reply becomes a ChannelManager
 * only when its top level has a Creator field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ChannelManagerRequest(channelId: Long,
                            builder: NeedInfoBuilder) : OceanRequest.DataInterface<ChannelManager> {

    /**
     * Collects flags as bits. needDescription sets 1 and needImage sets 2, so calling both makes
     * build return 3, and repeating a call changes nothing.
     */
    class NeedInfoBuilder {

        private val description = 1 shl 0
        private val image = 1 shl 1

        private var requiredInfo = 0

        fun needDescription() {
            requiredInfo = requiredInfo or description
        }

        fun needImage() {
            requiredInfo = requiredInfo or image
        }

        fun build(): Int = requiredInfo

    }

    /**
     * Serialized on first read and reused after that.
     */
    override val body: String? by lazy {
        val params = ArrayList<Pair<String, String>>()

        params.add(Pair("id", channelId.toString()))

        Gson().toJson(OceanRequest.data(params))
    }

    override val params: List<Pair<String, Any>>? = null

    override val path: String
        get() = OceanRequest.Path.CHANNEL_MANAGER.value

    override val deserializer: ResponseDeserializable<ChannelManager> = Deserializer()

    class Deserializer : IISResponseDeserializable<ChannelManager> {

        override fun deserialize(content: String): ChannelManager? {

            // A response without a creator carries no manager data
            JsonObjectDeserializer().deserialize(content)?.get("Creator")
                    ?: return null

            // Gson parses the whole content again, not only the Creator part.
            return Gson().fromJson(content, ChannelManager::class.java)
        }
    }
}
