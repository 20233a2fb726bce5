/*
 * Retrofit interface with one suspend POST call that returns the raw Response, so callers can
 * check the HTTP status before reading the body.
 */
package com.privovio.community.source.remote.service.notes

import com.privovio.community.source.remote.service.note.api.getnotesbytags.GetNotesByTagsRequestBody
import com.privovio.community.source.remote.service.note.api.getnotesbytags.GetNotesByTagsResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface NotesService {
    /**
     * A relative path, resolved against the base URL of the Retrofit instance.
     */
    @POST("NotesService/Notes/GetNotesByTags")
    suspend fun getNotesByTags(
        @Body requestBody: GetNotesByTagsRequestBody
    ): Response<GetNotesByTagsResponseBody>
}
