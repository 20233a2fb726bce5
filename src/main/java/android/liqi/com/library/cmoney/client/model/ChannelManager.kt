/*
 * Pairs a channel's creator with its managers; managers default to an empty list when Kotlin code
 * omits them.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class ChannelManager(
    @SerializedName("Creator")
    val creator: Author,
    @SerializedName("Managers")
    val manager : List<Author> = emptyList()
)
