/*
 * Unlike the callback-based sources, returns each Result directly from the suspend call. The fetch
 * takes a noteId, a count and tags, and the save takes a noteId with posts.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.writing.WritingPost

interface WritingDataSource {

    suspend fun fetchWritingPost(
        apiParam: MemberApiParam,
        noteId: Long,
        fetchCount: Int,
        tags: List<String>
    ): Result<List<WritingPost>>

    suspend fun saveWritingPost(
        noteId: Long,
        posts: List<WritingPost>
    ): Result<List<WritingPost>>

}
