/*
 * Groups the constants that chat requests share: the server paths, the names sent as the Action
 * parameter, a DataInterface alias over IISRequest's, and the application id. Requests such as
 * BlockMemberRequest take a Path for their path and an Action for their parameters.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.manager.APIClientManager

internal class CMTalkRequest {

    internal enum class Path(val value: String) {
        CHAT_ROOM("/CMTalk/Ashx/ChatRoom.ashx"),
        POLLING("/CMTalk/Ashx/polling.ashx"),
        MEDIA("/CMTalk/Ashx/media.ashx")
    }

    internal enum class Action(val value: String) {
        GET_ROOM_BEGINNING_MESSAGES("GetRoomBeginningMessagesV2"),
        GET_ROOM_NEW_MESSAGE_INFO("GetRoomNewMsgInfo"),
        GET_OLD_MESSAGE("GetOldMessage"),
        POST_MESSAGE("PostMessage"),
        JOIN_ROOM("JoinRoom"),
        GET_ALL_STICKERS("GetAllStickers"),
        BLOCK_MEMBER("BlockMember"),
        GET_TARGET_PLAY_LIST("gettargetmedialist"),
        GET_LIVE_ROOM_LIST("getCmoneyLiveList"),
        DELETE_MESSAGE("DeleteMessages");
    }


    internal interface DataInterface<T : Any> : IISRequest.DataInterface<T>

    companion object {
        /**
         * Read once, when the companion is first used, so a later change to the manager's appID is
         * not seen here.
         */
        val appId: Int = APIClientManager.sharedManager.appID
    }
}
