/*
 * Reads each setting from one private SharedPreferences file on every access, so nothing is cached
 * and a write shows on the next read. Missing keys give fallbacks: 0 for the app id, -1 for
 * channel and author ids, empty strings for text, false for the pro flag, and null for the profile
 * URL and the rank. Setters write asynchronously with apply, while clear commits synchronously and
 * returns whether the write succeeded.
 */
package com.privovio.community.utils

import android.content.Context
import com.privovio.community.variable.forum.post.head.Author

/**
 * Keeps the community settings in the app's private SharedPreferences file [FILE_NAME].
 */
class CommunitySharedPreferencesImpl(context: Context) : CommunitySharedPreferences {

    private val preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    override val appId: Int
        get() = preferences.getInt(APP_ID, 0)
    override val guid: String
        get() = preferences.getString(GUID, "") ?: ""
    override val authToken: String
        get() = preferences.getString(AUTH_TOKEN, "") ?: ""
    override val communityChannelId: Long
        get() = preferences.getLong(CHANNEL_ID, -1L)
    override val providerAuthority: String
        get() = preferences.getString(PROVIDER_AUTHORITY, "") ?: ""
    override val authorId: Long
        get() = preferences.getLong(AUTHOR_ID, -1L)
    override val profileUrl: String?
        get() = preferences.getString(PROFILE_URL, null)
    override val displayName: String
        get() = preferences.getString(DISPLAY_NAME, "") ?: ""
    override val course: String
        get() = preferences.getString(COURSE, "") ?: ""
    /**
     * Stored as one comma-joined string, so ["a","b"] is saved as "a,b" and reads back as both.
     * Blank pieces, as from "a,,b" or an empty list, are dropped, and a tag that contains a comma
     * reads back as two tags.
     */
    override val notesTags: List<String>
        get() = preferences.getString(NOTES_TAGS, null)?.split(',')?.filter { it.isNotBlank() } ?: emptyList()
    override val isProUser: Boolean
        get() = preferences.getBoolean(IS_PRO_USER, false)
    /**
     * Stored as the enum constant's name; valueOf throws IllegalArgumentException if the saved
     * text matches no UserRanking constant. Setting null stores null, which removes the key, so
     * the getter then returns null.
     */
    override var userRank: Author.UserRanking?
        get() = preferences.getString(USER_RANK, null)?.let { Author.UserRanking.valueOf(it) }
        set(value) = preferences.edit().putString(USER_RANK, value?.name).apply()

    fun setAppId(appId: Int) = preferences.edit().putInt(APP_ID, appId).apply()
    /**
     * For this and the other nullable string setters, null removes the key, and the getter falls
     * back to its default, an empty string or null.
     */
    fun setGuid(guid: String?) = preferences.edit().putString(GUID, guid).apply()
    fun setAuthToken(authToken: String?) = preferences.edit().putString(AUTH_TOKEN, authToken).apply()
    fun setCommunityChannelId(channelId: Long) = preferences.edit().putLong(CHANNEL_ID, channelId).apply()
    fun setProviderAuthority(authority: String?) = preferences.edit().putString(PROVIDER_AUTHORITY, authority).apply()
    fun setAuthorId(authorId: Long) = preferences.edit().putLong(AUTHOR_ID, authorId).apply()
    fun setProfileUrl(profileUrl: String?) = preferences.edit().putString(PROFILE_URL, profileUrl).apply()
    fun setDisplayName(displayName: String?) = preferences.edit().putString(DISPLAY_NAME, displayName).apply()
    fun setCourse(course: String?) = preferences.edit().putString(COURSE, course).apply()
    fun setNotesTags(tags: List<String>) = preferences.edit().putString(NOTES_TAGS, tags.joinToString(",")).apply()
    fun setProUser(isProUser: Boolean) = preferences.edit().putBoolean(IS_PRO_USER, isProUser).apply()

    /**
     * 登出時清除所有設定
     */
    fun clear() = preferences.edit().clear().commit()

    companion object {
        private const val FILE_NAME = "community_shared_preferences"
        private const val APP_ID = "app_id"
        private const val GUID = "guid"
        private const val AUTH_TOKEN = "auth_token"
        private const val CHANNEL_ID = "community_channel_id"
        private const val PROVIDER_AUTHORITY = "provider_authority"
        private const val AUTHOR_ID = "author_id"
        private const val PROFILE_URL = "profile_url"
        private const val DISPLAY_NAME = "display_name"
        private const val COURSE = "course"
        private const val NOTES_TAGS = "notes_tags"
        private const val IS_PRO_USER = "is_pro_user"
        private const val USER_RANK = "user_rank"
    }
}
