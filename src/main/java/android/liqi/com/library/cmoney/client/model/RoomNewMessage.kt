package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Both flags default to false and rooms to an empty list when built in code.
 */
data class RoomNewMessage(@SerializedName("IsStopPolling")
                          val isStopPolling: Boolean = false,
                          @SerializedName("RoomInfos")
                          val rooms: ArrayList<RoomInfo> = arrayListOf(),
                          @SerializedName("IsSuccess")
                          val isSuccess: Boolean = false)
