/*
 * Holds the play URL returned for a media item, which is null if absent.
 */
package com.privovio.community.source.remote.response.mobileservice

import com.google.gson.annotations.SerializedName

data class GetMediaPlayUrlResponseBody(
    @SerializedName("Url") val url: String?
)
