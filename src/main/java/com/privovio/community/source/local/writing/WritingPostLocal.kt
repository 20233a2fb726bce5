/*
 * Converts writing posts between the domain WritingPost, which holds createTime as a Calendar, and
 * this flat row form, which stores it as epoch milliseconds.
 */
package com.privovio.community.source.local.writing

import com.privovio.community.variable.writing.WritingPost
import java.util.Calendar
import java.util.Locale

/**
 * 本地保存的寫手文章
 */
data class WritingPostLocal(
    val id: Long,
    val title: String,
    val imageUrl: String,
    val createTime: Long,
    val price: Int,
    val viewCount: Int,
    val coAuthorName: String
) {
    /**
     * Rebuilds the Calendar from createTime with a Taiwan locale. The instant is kept, while the
     * time zone is the device default.
     */
    fun toPost() = WritingPost(
        id = id,
        title = title,
        imageUrl = imageUrl,
        createTime = Calendar.getInstance(Locale.TAIWAN).apply { timeInMillis = createTime },
        price = price,
        viewCount = viewCount,
        coAuthorName = coAuthorName
    )

    class Builder {
        fun build(post: WritingPost) = WritingPostLocal(
            id = post.id,
            title = post.title,
            imageUrl = post.imageUrl,
            createTime = post.createTime.timeInMillis,
            price = post.price,
            viewCount = post.viewCount,
            coAuthorName = post.coAuthorName
        )
    }
}
