/*
 * Holds one note as Gson reads it, matching each field to the JSON key in its annotation.
 * viewCount is the only field that can be changed after creation.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.model

import com.google.gson.annotations.SerializedName

data class NoteBlog(
        @SerializedName("NoteId") val id: Int,
        @SerializedName("Title") val title: String,
        @SerializedName("Image") val imagePath: String,
        @SerializedName("CreateTime") val createdTime: Long,
        @SerializedName("ViewCount") var viewCount: Int = 0,
        @SerializedName("Price") val price: Int = 0,
        @SerializedName("CoAuthorName") val coAuthor: String
)
