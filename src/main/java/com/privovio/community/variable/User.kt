/*
 * Pairs an Author with appId, guid and auth token, a value that can be parcelled, turned into a
 * MemberApiParam or built from CommunitySharedPreferences.
 */
package com.privovio.community.variable

import android.os.Parcel
import android.os.Parcelable

import com.privovio.android_backend.request.MemberApiParam
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.forum.post.head.Author

data class User(
    val author: Author,
    val appId: Int,
    val guid: String,
    val authToken: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    /**
     * The author is dropped; only appId, guid and authToken are passed on.
     */
    fun toMemberApiParam() = MemberApiParam(appId, guid, authToken)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Author writes itself first, so Author.CREATOR can consume exactly its part before
            // appId is read.
            author.writeToParcel(this, 0)
            writeInt(appId)
            writeString(guid)
            writeString(authToken)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            // The !! on readString throws if a null string comes back; writeToParcel never writes
            // one, since guid and authToken are non-null.
            return User(
                author = Author.CREATOR.createFromParcel(parcel),
                appId = parcel.readInt(),
                guid = parcel.readString()!!,
                authToken = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * 使用建造者模式，依照shardPreference建構自己的User
     */
    class Builder {
        /**
         * Every call reads the preferences afresh and returns a new User.
         */
        fun build(sharedPreferences: CommunitySharedPreferences): User {
            return User(
                author = Author(
                    id = sharedPreferences.authorId,
                    profileUrl = sharedPreferences.profileUrl,
                    displayName = sharedPreferences.displayName,
                    ranking = sharedPreferences.userRank
                ),
                appId = sharedPreferences.appId,
                guid = sharedPreferences.guid,
                authToken = sharedPreferences.authToken
            )
        }
    }

}
