/*
 * Request payload for the club-membership check; Gson writes each property under the capitalized
 * key named in its SerializedName annotation.
 */
package com.privovio.community.source.remote.service.ocean.api.checkHasJoinedClub

import com.google.gson.annotations.SerializedName

data class HasJoinedClubRequestBody(
        @SerializedName("AppId")
        val appId: Int,
        @SerializedName("AuthToken")
        val authToken: String,
        @SerializedName("Guid")
        val guid: String,
        @SerializedName("MemberChannelId")
        val channelId:Long,
        @SerializedName("Relation")
        val relation: Int

)
