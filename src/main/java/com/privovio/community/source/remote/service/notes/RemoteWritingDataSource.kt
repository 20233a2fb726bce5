/*
 * Reads writing posts from the notes service on the IO dispatcher, and refuses to save them. A
 * fetch builds the request, calls the service, then checks the HTTP status and the body's error
 * detail. It then turns each note into a WritingPost, and every failure along the way ends up as a
 * failed Result.
 */
package com.privovio.community.source.remote.service.notes

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.WritingDataSource
import com.privovio.community.source.remote.exception.EmptyBodyException
import com.privovio.community.source.remote.service.note.api.getnotesbytags.GetNotesByTagsRequestBody
import com.privovio.community.source.remote.service.note.exception.NoteException
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

class RemoteWritingDataSource(
    private val notesService: NotesService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : WritingDataSource {
    override suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>> = withContext(ioDispatcher) {
        // A tag that is not a decimal integer, such as "abc", makes toInt throw before any call is
        // made, and this becomes a failed Result.
        kotlin.runCatching {
            GetNotesByTagsRequestBody(
                appId = apiParam.appId,
                guid = apiParam.guid,
                authToken = apiParam.authToken,
                tagIds = tags.map { it.toInt() },
                baseNoteId = noteId,
                fetchSize = fetchCount
            )
        }.mapCatching { body ->
            notesService.getNotesByTags(body).apply {
                // A non-2xx status throws HttpException, which mapCatching turns into a failure.
                checkResponseIsSuccessful()
            }.body()?.let { it ->
                if (it.errorDetail == null) {
                    // This Result is nested inside the outer one, and getOrThrow unwraps it in the
                    // next step.
                    Result.success(it.toRealResponse())
                } else {
                    // A missing code or message falls back to -1 and an empty string.
                    Result.failure(
                        NoteException(
                            code = it.errorDetail?.code ?: -1,
                            message = it.errorDetail?.message ?: ""
                        )
                    )
                }
            } ?: Result.failure(EmptyBodyException())
        }.mapCatching {
            // Notes that build maps to null are dropped, and a null list becomes an empty one; the
            // fold below flattens the nested Result.
            Result.success(
                it.getOrThrow()?.mapNotNull { note ->
                    WritingPost.Builder().build(note)
                } ?: listOf()
            )
        }.fold(
            onSuccess = {
                it
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    override suspend fun saveWritingPost(
        noteId: Long,
        posts: List<WritingPost>
    ): Result<List<WritingPost>> {
        // This method always throws, so it never returns a Result to the caller.
        throw IllegalArgumentException("No way to save post by remote.")
    }

    private fun Response<*>.checkResponseIsSuccessful() {
        if (!isSuccessful) throw HttpException(this)
    }
}
