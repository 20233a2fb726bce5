/*
 * Converts one remote article into a parcelable post made of a header, a message and a footer.
 * Each part comes from its own lazily created builder, and all three read the same article. The
 * build method returns null when the article, its id, its creation time or any of the three parts
 * is missing, so callers must handle null.
 */
package com.privovio.community.variable.forum.post

import android.os.Parcelable
import com.privovio.community.source.remote.response.mobileservice.Article
import com.privovio.community.variable.forum.post.foot.PostFooter
import com.privovio.community.variable.forum.post.head.PostHeader
import com.privovio.community.variable.forum.post.message.PostMessage
import kotlinx.android.parcel.Parcelize
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * 貼文資訊
 *
 * @property id 貼文編號
 * @property createTime 貼文創建時間
 * @property updateTime 貼文更新時間
 * @property header 貼文表頭
 * @property message 貼文內容
 * @property footer 貼文表尾
 */
@Parcelize
data class ForumPost(
    val id: Long,
    val createTime: Calendar,
    val updateTime: Calendar,
    val header: PostHeader,
    val message: PostMessage,
    val footer: PostFooter,
) : Parcelable {
    class Builder {
        private val headerBuilder by lazy {
            PostHeader.Builder()
        }

        private val messageBuilder by lazy {
            PostMessage.Builder()
        }

        private val footerBuilder by lazy {
            PostFooter.Builder()
        }

        fun build(
            article: Article?
        ): ForumPost? {
            val id = article?.articleId ?: return null
            val createTime = Calendar.getInstance().apply {
                // This return exits build itself, not just the apply block, so a missing creation
                // time discards the whole post.
                val createTimeSecond = article.createTime ?: return null
                // The creation time arrives in seconds, so a value of 1 becomes 1000 milliseconds.
                timeInMillis = TimeUnit.SECONDS.toMillis(createTimeSecond)
            }

            val header = headerBuilder.build(article) ?: return null
            val message = messageBuilder.build(article) ?: return null
            val footer = footerBuilder.build(article) ?: return null

            return ForumPost(
                id = id,
                createTime = createTime,
                updateTime = createTime,
                header = header,
                message = message,
                footer = footer
            )
        }
    }
}
