/*
 * Submits a NewPostNormal for the member given by apiParam, and reports a NewPostComplete Result
 * through a suspend callback.
 */
package com.privovio.community.source

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.source.remote.response.mobileservice.NewPostComplete
import com.privovio.community.variable.newpost.NewPostNormal

interface NewPostDataSource {

    suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<NewPostComplete>) -> Unit
    )
}
