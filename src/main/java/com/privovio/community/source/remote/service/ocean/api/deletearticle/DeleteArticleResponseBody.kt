/*
 * Gson parses the delete response's IsSuccess flag into this class, and toRealResponse copies it
 * unchanged, null included, into DeleteArticleComplete.
 */
package com.privovio.community.source.remote.service.ocean.api.deletearticle

import com.privovio.community.source.remote.service.ocean.ErrorHandle
import com.google.gson.annotations.SerializedName

data class DeleteArticleResponseBody(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
) : ErrorHandle<DeleteArticleComplete>() {

    /**
     * Overrides ErrorHandle's conversion hook.
     */
    override fun toRealResponse(): DeleteArticleComplete {
        return DeleteArticleComplete(
                isSuccess = isSuccess
        )
    }
}
