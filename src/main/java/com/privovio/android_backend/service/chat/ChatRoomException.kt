/*
 * Exception recording which chat API call failed, a coarse failure category, and the underlying
 * throwable kept as raw.
 */
package com.privovio.android_backend.service.chat

/**
 * As a data class, equality and hashCode compare code, api and raw rather than object identity.
 */
data class ChatRoomException(val code: ErrorCode, val api: Api, val raw: Throwable) : Exception() {
    enum class ErrorCode {
        SERVER,
        NETWORK,
        FILE
    }

    enum class Api {
        LOGIN,
        GET_USER_PROFILE,
        BIND_RULE_SET,
        UPDATE_PROFILE,
        ADD_ROLE,
        GET_AVAILABLE_ROOMS,
        JOIN_ROOM,
        GET_HISTORY_MESSAGES,
        UPLOAD_IMAGE,
        GET_ALL_USER,
        GET_ALL_USER_ONLINE,
        GET_TARGET_USER_PROFILE
    }
}
