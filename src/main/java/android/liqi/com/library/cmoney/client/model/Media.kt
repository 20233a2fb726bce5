/*
 * Play list parsed by Gson from PlayList, which defaults to empty; each Video carries an Id, a
 * Title and a Url, defaulting to 0 and empty strings.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Media(
    @SerializedName("PlayList") val playList: ArrayList<Video> = arrayListOf()
) {
    data class Video(
        @SerializedName("Id") val id: Long = 0,
        @SerializedName("Title") val title: String = "",
        @SerializedName("Url") val url: String = ""
    )
}
