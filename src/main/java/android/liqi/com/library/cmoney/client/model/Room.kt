package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Room(@SerializedName("RoomId")
                val roomID: Int,
                @SerializedName("Description")
                var description: String = "",
                @SerializedName("LiveUrl")
                val liveUrl: String? = null,
                @SerializedName("RoomType")
                val roomType: Type = Type.OFFICIAL,
                @SerializedName("IsJoin")
                var isJoin: Boolean = false,
                @SerializedName("IsVerify")
                var isVerify: Boolean = false,
                @SerializedName("VerifyStatus")
                var verifyStatus: VerifyStatus? = VerifyStatus.FAILED,
                @SerializedName("MemberCount")
                var memberCount: Int = 0,
                @SerializedName("OnlineMemberCount")
                var onlineMemberCount: Int = 0,
                @SerializedName("Creator")
                val creator: String = "",
                @SerializedName("Position")
                val myPosition: UserPosition = UserPosition.NORMAL,
                @SerializedName("StatusCode")
                var statusCode: Int = 0,
                @SerializedName("OfferDetail")
                val offerDetail: String? = null,
                @SerializedName("TimeLeft")
                var timeLeft: String? = null) {

    /**
     * These are declared outside the constructor, so equals, hashCode, copy and toString ignore
     * them, as they do messages.
     */
    var isStatusCodeChanged = false
    var isStopPolling = false

    /**
     * Gson maps each constant from its listed code; a code not listed reads as null.
     */
    enum class Type {
        @SerializedName("1")
        OFFICIAL,
        @SerializedName("2")
        VIP,
        @SerializedName("3")
        PERSONAL,
        @SerializedName("4")
        LIVE_VIDEO
    }

    enum class VerifyStatus {
        @SerializedName("1")
        ONGOING,
        @SerializedName("2")
        PASSED,
        @SerializedName("3")
        FAILED
    }

    /**
     * Codes here start at "0", unlike the other enums, which start at "1".
     */
    enum class UserPosition {
        @SerializedName("0")
        BLACK_LIST,
        @SerializedName("1")
        NORMAL,
        @SerializedName("2")
        MANAGER,
        @SerializedName("3")
        CREATOR,
        @SerializedName("4")
        LEAVE
    }

    var messages: ArrayList<MessageInfo> = arrayListOf()

    /**
     * Unread messages are appended after those already held, keeping the list in its loaded order.
     */
    fun addUnReadMessages(unreadMessages: List<MessageInfo>) {
        messages.addAll(unreadMessages)
    }

    // Older messages go in front of the ones already loaded.
    fun addHistoryMessages(historyMessages: List<MessageInfo>) {
        messages.addAll(0, historyMessages)
    }
}
