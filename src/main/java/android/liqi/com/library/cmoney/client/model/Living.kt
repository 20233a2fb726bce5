/*
 * Gson model for a response that lists rooms. Living holds the Rooms array and a ResponseCode, and
 * each nested Room maps one JSON object whose display fields fill in VideoInfo.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so a call with no arguments yields an empty rooms
 * list and a response code of 1.
 */
data class Living(
        @SerializedName("Rooms")
        var rooms: ArrayList<Room> = arrayListOf(),
        @SerializedName("ResponseCode")
        var responseCode: Int = 1) {

    data class Room(
            @SerializedName("Id")
            val id: Int,
            @SerializedName("Title")
            override var title: String = "",
            @SerializedName("Subtitle")
            override var subTitle: String = "",
            @SerializedName("CreateTime")
            override var createTime: Long = 0,
            @SerializedName("ViewCount")
            override var viewCount: Int = 0,
            @SerializedName("Url")
            var url: String = "",
            @SerializedName("ThumbnailUrl")
            override var thumbnailUtil: String = "",
            @SerializedName("Duration")
            var duration: String = "",
            @SerializedName("Description")
            var description: String = "",
            @SerializedName("RoomStatus")
            var roomStatus: Int = 0,
            @SerializedName("Host")
            var host: String = "",
            @SerializedName("StartTime")
            var startTime: Long = 0,
            @SerializedName("EndTime")
            var endTime: Long = 0,
            @SerializedName("ImageName")
            var imageName: String = "",
            override var hasViewed: Boolean = false
    ) : VideoInfo
}
