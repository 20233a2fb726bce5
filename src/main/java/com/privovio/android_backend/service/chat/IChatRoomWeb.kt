package com.privovio.android_backend.service.chat

/**
 * 單一聊天室的操作, 失敗時 Result 內是 [ChatRoomException]
 */
interface IChatRoomWeb {

    /** 加入這個聊天室, 伺服器回應碼 1 才算成功. */
    suspend fun joinRoom(guid: String): Result<Boolean>
}
