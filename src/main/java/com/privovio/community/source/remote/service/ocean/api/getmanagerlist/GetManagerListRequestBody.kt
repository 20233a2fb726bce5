/*
 * Builds the Gson request body for the manager-list call. App id, auth token and guid come from a
 * MemberApiParam, and the channel id and needInfo flag are added per call; the @SerializedName
 * keys set the JSON field names.
 */
package com.privovio.community.source.remote.service.ocean.api.getmanagerlist

import com.privovio.android_backend.request.MemberApiParam
import com.google.gson.annotations.SerializedName

/**
 * @param appId app id
 * @param authToken token
 * @param channelId 頻道Id
 * @param guid guid
 * @param needInfo 是否需要詳細的管理者資訊： 0 不需要、1 需要
 */
data class GetManagerListRequestBody(
    @SerializedName("AppId")
    val appId: Int?,
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("ChannelId")
    val channelId: Long?,
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("NeedInfo")
    val needInfo: Int?
) {
    class Builder {
        /**
         * needInfo is passed through unchanged and is not range-checked here: per the field doc, 0
         * means no detailed manager info and 1 asks for it.
         */
        fun build(
            apiParam: MemberApiParam,
            needInfo: Int,
            channelId: Long
        ): GetManagerListRequestBody {
            return GetManagerListRequestBody(
                appId = apiParam.appId,
                authToken = apiParam.authToken,
                guid = apiParam.guid,
                channelId = channelId,
                needInfo = needInfo
            )
        }
    }
}
