/*
 * Declares the join call for a chat room; it returns the raw JsonObject, so reading the reply's
 * fields is left to the caller.
 */
package com.privovio.android_backend.service.chat

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ChatRoomService {

    @FormUrlEncoded
    @POST("CMTalk/Ashx/ChatRoom.ashx")
    suspend fun joinRoom(
        @Field("Action") action: String = "JoinRoom",
        @Field("RoomId") roomId: Long,
        @Field("join") join: Boolean = true,
        @Field("Guid") guid: String
    ): Response<JsonObject>
}
