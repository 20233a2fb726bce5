/*
 * Member profile reply as Gson reads it from PascalCase keys. Every field is nullable, so a key
 * the reply omits stays null, and callers must handle each one, including the two Facebook flags.
 */
package com.privovio.android_backend.service.common.api.getmemberprofile

import com.google.gson.annotations.SerializedName

data class MemberProfile(
    @SerializedName("ImagePath")
    val imagePath: String?,
    @SerializedName("NickName")
    val nickName: String?,
    @SerializedName("Email")
    val email: String?,
    @SerializedName("ChannelId")
    val channelId: Long?,
    @SerializedName("ChannelImage")
    val channelImage: String?,
    @SerializedName("FBImage")
    val fbImage: String?,
    @SerializedName("HasBindedFb")
    val hasBindedFb: Boolean?,
    @SerializedName("IsUseFbImage")
    val isUseFbImage: Boolean?,
    @SerializedName("RegisterTime")
    val registerTime: Long?
)
