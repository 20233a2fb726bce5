/*
 * Describes who wrote a post or reply: a numeric id, an optional avatar URL, a display name and an
 * optional ranking whose enum gives a label and an icon. The Builder maps several response types
 * onto it and returns null when the source, its id or its name is missing. The Builder never sets
 * a ranking, so callers assign it afterwards through the mutable field. Parcel writing and reading
 * follow one fixed field order, with an int flag marking whether a ranking follows.
 */
package com.privovio.community.variable.forum.post.head

import android.os.Parcel
import android.os.Parcelable

import com.privovio.community.R
import com.privovio.community.source.remote.service.ocean.api.getmanagerlist.ManagerInfo

data class Author(
    val id: Long,
    val profileUrl: String?,
    val displayName: String,
    var ranking: UserRanking? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(profileUrl)
        parcel.writeString(displayName)
        // A 1 or 0 flag comes before the ranking so the reader knows whether a name string
        // follows; a null ranking writes only the 0.
        if (ranking != null) {
            parcel.writeInt(1)
            parcel.writeString(ranking?.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(parcel: Parcel): Author {
            return Author(
                id = parcel.readLong(),
                profileUrl = parcel.readString(),
                displayName = parcel.readString()!!,
                ranking = if (parcel.readInt() != 0) UserRanking.valueOf(parcel.readString()!!) else null
            )
        }

        override fun newArray(size: Int): Array<Author?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        fun build(article: com.privovio.community.source.remote.response.mobileservice.Article?): Author? {
            if (article == null) return null

            // A missing id or name makes the whole author null, while a missing image only leaves
            // profileUrl null.
            val authorId = article.authorChannelId ?: return null
            val authorName = article.authorName ?: return null
            val authorProfileUrl = article.authorImage

            return Author(
                id = authorId.toLong(),
                profileUrl = authorProfileUrl,
                displayName = authorName
            )
        }

        fun build(article: com.privovio.community.source.remote.response.ocean.Article?): Author? {
            if (article == null) return null

            val authorInfo = article.authorInfo ?: return null
            val authorId = authorInfo.channelId ?: return null
            val authorName = authorInfo.channelName ?: return null
            val authorProfileUrl = authorInfo.image

            return Author(
                id = authorId.toLong(),
                profileUrl = authorProfileUrl,
                displayName = authorName
            )
        }

        fun build(reply: com.privovio.community.source.remote.response.mobileservice.Reply?): Author? {
            if (reply == null) return null
            val authorId = reply.authorChannelId ?: return null
            val authorName = reply.authorName ?: return null
            val authorProfileUrl = reply.authorImage

            return Author(
                id = authorId.toLong(),
                profileUrl = authorProfileUrl,
                displayName = authorName
            )
        }

        fun build(managerInfo: ManagerInfo?): Author? {
            if (managerInfo == null) return null
            val channelId = managerInfo.channelId ?: return null
            val channelName = managerInfo.channelName ?: return null
            // Unlike the other builders, this one returns null for a manager without an image
            // instead of keeping a null profileUrl.
            val imageUrl = managerInfo.image ?: return null
            return Author(
                id = channelId.toLong(),
                displayName = channelName,
                profileUrl = imageUrl
            )
        }
    }

    enum class UserRanking {
        Normal {
            override val displayName: String
                get() = "一般會員"

            override val iconDrawable: Int
                get() = R.drawable.community_ic_rank_normal
        },
        Supervisor {
            override val displayName: String
                get() = "管理員"

            override val iconDrawable: Int
                get() = R.drawable.community_ic_rank_supervisor
        },
        Owner {
            override val displayName: String
                get() = "版主"

            override val iconDrawable: Int
                get() = R.drawable.community_ic_ranking_owner
        };

        /**
         * Each constant overrides both properties, giving its own drawable resource and label
         * text.
         */
        abstract val iconDrawable: Int

        abstract val displayName: String
    }
}
