/*
 * Author read by Gson from the keys Id, Name and Image; name and image may be null.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Author(
    @SerializedName("Id")
    val id: Long,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Image")
    val image: String? = null
)
