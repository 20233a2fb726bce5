package com.privovio.community.model.livestream.detail.chat

import android.net.Uri
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.variable.livestream.ShowMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The caller chooses the CoroutineScope that hosts the message channel, either as receiver or as a
 * parameter.
 */
interface ChatRepository {

    /**
     * Its value at call time is the default statusCode argument of the scope-parameter
     * fetchNewMessages.
     */
    var statusCode: Int
    var hasConnect: Boolean

    /**
     * 取得直播推播的聊天訊息
     * Pair 得值: Int 是 Http return 的 status code，200是成功取得聊天訊息。
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     */
    fun CoroutineScope.fetchNewMessages(apiParam: MemberApiParam, roomId: Int): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>>

    /**
     * 取得直播推播的聊天訊息
     * Pair 得值: Int 是 Http return 的 status code，200是成功取得聊天訊息。
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     * @param scope 指定要放置的coroutineScope
     */
    fun fetchNewMessages(apiParam: MemberApiParam, roomId: Int, scope: CoroutineScope, statusCode: Int = this.statusCode): ReceiveChannel<Result<Pair<Int, List<ShowMessage>>>>

    /**
     * 初始化聊天室。
     *
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     */
    suspend fun initRoom(apiParam: MemberApiParam, roomId: Int): Result<List<ShowMessage>>

    /**
     * 取得一段時間前發送的聊天記錄。
     * 如果取得的訊息是空的需要考慮訊息已經沒有任何訊息。
     */
    suspend fun fetchOldMessages(apiParam: MemberApiParam, roomId: Int, oldMessageId: Long): Result<List<ShowMessage>>

    /**
     * 發送聊天訊息
     *
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     * @param text 聊天訊息
     */
    suspend fun sendText(apiParam: MemberApiParam, roomId: Int, text: String): Result<Unit>

    /**
     * 上傳圖片至聊天室
     *
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     * @param imageUri 圖片檔案的Uri位置(如果是從相簿來，需要是Scope storage模式)
     */
    suspend fun sendImage(apiParam: MemberApiParam, roomId: Int, imageUri: Uri): Result<Unit>

    /**
     * 上傳貼圖或GIF至聊天室
     *
     * @param apiParam api所需資料
     * @param roomId 聊天室Id
     * @param stickerUrl 貼圖或GIF檔案的Url位置
     */
    suspend fun sendSticker(apiParam: MemberApiParam, roomId: Int, stickerUrl: String): Result<Unit>
}
