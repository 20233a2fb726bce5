/*
 * Carries whether a like request succeeded, or null when the key is missing.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class LikeArticleComplete(
    @SerializedName("IsSuccess") val isSuccess: Boolean?
)
