package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Uses the same RoomId, StatusCode and OnlineMemberCount keys as Room; unreadMessages defaults to
 * empty.
 */
data class RoomInfo(@SerializedName("RoomId")
                    val id: Int,
                    @SerializedName("StatusCode")
                    val statusCode: Int,
                    @SerializedName("OnlineMemberCount")
                    val onlineMemberCount: Int,
                    @SerializedName("UnReadMessages")
                    val unreadMessages: ArrayList<MessageInfo> = arrayListOf())
