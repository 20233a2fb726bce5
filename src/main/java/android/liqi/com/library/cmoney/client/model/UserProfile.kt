/*
 * Data class holding a user's profile: avatarPath, nickname and email must be supplied, and every
 * other field falls back to a default.
 */
package android.liqi.com.library.cmoney.client.model

import java.util.Date

data class UserProfile(val avatarPath: String,
                       val nickname: String,
                       val email: String,
                       var authState: UserAuthState = UserAuthState.Trial,
                       var expireDate: Date? = null,
                       val channelId: Int = 0,
                       val channelImage: String = "",
                       val fbImage: String = "",
                       val hasBindedFb: Boolean = false,
                       val isUseFbImage: Boolean = false,
                       val registerTime: Long = 0L,
                       val memberPK: Int = 0)
