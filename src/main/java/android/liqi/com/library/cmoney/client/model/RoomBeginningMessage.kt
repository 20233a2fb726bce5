package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists are mutable and default to empty when built in code.
 */
data class RoomBeginningMessage(@SerializedName("AdditionalMessages")
                                var additionalMessages: ArrayList<MessageInfo> = arrayListOf(),
                                @SerializedName("LastMessages")
                                var lastMessages: ArrayList<MessageInfo> = arrayListOf())
