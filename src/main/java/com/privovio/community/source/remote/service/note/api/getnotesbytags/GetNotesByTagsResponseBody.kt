/*
 * Response body for the notes-by-tag call, where Gson fills the nullable notes list and the error
 * detail comes from the inherited base.
 */
package com.privovio.community.source.remote.service.note.api.getnotesbytags

import com.privovio.android_backend.response.error.CMoneyError
import com.privovio.android_backend.response.witherror.IWithError
import com.privovio.community.source.remote.response.notes.Note
import com.google.gson.annotations.SerializedName

data class GetNotesByTagsResponseBody(
    @SerializedName("Notes")
    val notes: List<Note>?
) : CMoneyError(), IWithError<List<Note>?> {
    /**
     * Returns notes unchanged, so a missing Notes key yields null, not an empty list.
     */
    override fun toRealResponse(): List<Note>? {
        return notes
    }
}
