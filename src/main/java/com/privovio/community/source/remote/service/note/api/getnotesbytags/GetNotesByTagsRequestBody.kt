/*
 * Request body for fetching notes by tag ids; Gson writes each field under the capitalised key in
 * its SerializedName.
 */
package com.privovio.community.source.remote.service.note.api.getnotesbytags

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null, and tagIds is sent as an array of ints.
 */
data class GetNotesByTagsRequestBody(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String,
    /**
     * 你所選擇的tag
     */
    @SerializedName("TagIds")
    val tagIds: List<Int>,
    /**
     * 以什麼Note的Id來做排序基準
     */
    @SerializedName("BaseNoteId")
    val baseNoteId: Long,
    /**
     * 要拿取幾篇
     */
    @SerializedName("FetchSize")
    val fetchSize: Int,
)
