/*
 * Outcome of an article deletion, copied from the response's nullable IsSuccess flag.
 */
package com.privovio.community.source.remote.service.ocean.api.deletearticle

import com.google.gson.annotations.SerializedName

data class DeleteArticleComplete(
        @SerializedName("IsSuccess")
        val isSuccess: Boolean?
)
