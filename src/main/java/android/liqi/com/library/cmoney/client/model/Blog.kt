/*
 * Blog note parsed by Gson from the JSON keys shown; viewCount is the only field that can change
 * after parsing.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Blog(
    @SerializedName("NoteId") val id: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("Image") val imagePath: String,
    @SerializedName("CreateTime") val createdTimeSeconds: Long,
    @SerializedName("ViewCount") var viewCount: Int = 0,
    @SerializedName("Price") val price: Int = 0,
    @SerializedName("CoAuthorName") val coAuthor: String
) {
    /**
     * Built anew on each read by scaling seconds to milliseconds, e.g. 1700000000 gives
     * Date(1700000000000).
     */
    val created: Date
        get() = Date(createdTimeSeconds * 1000)
}
