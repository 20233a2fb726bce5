/*
 * Gson reads the HasJoined key into isJoin, and toRealResponse copies that value, null included,
 * into HasJoinedClubComplete.
 */
package com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub

import com.privovio.community.source.remote.service.ocean.ErrorHandle
import com.google.gson.annotations.SerializedName

data class HasJoinedClubResponseBody(
        @SerializedName("HasJoined")
        val isJoin: Boolean?
) : ErrorHandle<HasJoinedClubComplete>() {
    /**
     * Overrides ErrorHandle's conversion hook.
     */
    override fun toRealResponse(): HasJoinedClubComplete {
        return HasJoinedClubComplete(isJoin = isJoin)
    }
}
