/*
 * News item parsed by Gson; CreateTime is read as a Date, so the Gson instance used must know the
 * date format that is sent.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class News(
    @SerializedName("NewsId") val id: Long = 0,
    @SerializedName("Title") val title: String = "",
    @SerializedName("CreateTime") val createTime: Date? = null
)
