package com.privovio.community.source.remote.response.notes

import com.google.gson.annotations.SerializedName

/**
 * 寫手文章 (NotesService)
 */
data class Note(
    @SerializedName("NoteId") val noteId: Long?,
    @SerializedName("Title") val title: String?,
    @SerializedName("Image") val image: String?,
    @SerializedName("CreateTime") val createTime: Long?,
    @SerializedName("Price") val price: Int?,
    @SerializedName("ViewCount") val viewCount: Int?,
    @SerializedName("CoAuthorName") val coAuthorName: String?
)
