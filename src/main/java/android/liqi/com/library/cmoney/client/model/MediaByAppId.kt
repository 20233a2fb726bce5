/*
 * Media item listed for an app, parsed by Gson; releaseTimeMills keeps ReleaseTime as the raw Long
 * and is not converted to a Date here.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MediaByAppId(
    @SerializedName("Id") val id: Long,
    @SerializedName("Title") val title: String = "",
    @SerializedName("ThumbnailUrl") val thumbnailUrl: String = "",
    @SerializedName("ViewCount") val viewCount: Int = 0,
    @SerializedName("ReleaseTime") val releaseTimeMills: Long = 0
)
