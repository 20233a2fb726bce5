/*
 * Reply model with a Builder that maps a mobile-service reply response to it, handing the author,
 * message and footer to their own builders.
 */
package com.privovio.community.variable.postdetail

import com.privovio.community.variable.forum.post.foot.PostFooter
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.forum.post.message.PostMessage
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * 文章回覆
 */
data class Reply(
    val id: Long,
    val createTime: Calendar,
    val author: Author,
    val message: PostMessage,
    val footer: PostFooter
) {
    class Builder {
        /**
         * Lazy, so each sub-builder is created on first build and reused by later calls on this
         * Builder.
         */
        private val authorBuilder by lazy { Author.Builder() }
        private val messageBuilder by lazy { PostMessage.Builder() }
        private val footerBuilder by lazy { PostFooter.Builder() }

        /**
         * Null when the id, the create time (in seconds), the author or the message is missing.
         */
        fun build(reply: com.privovio.community.source.remote.response.mobileservice.Reply?): Reply? {
            val id = reply?.articleId ?: return null
            val seconds = reply.createTime ?: return null
            val author = authorBuilder.build(reply) ?: return null
            val message = messageBuilder.build(reply) ?: return null
            // createTime arrives in seconds: 90 becomes 90000 ms, set on a Calendar in the default
            // time zone. Unlike the author and message, the footer is never a reason to return
            // null.
            return Reply(
                id = id,
                createTime = Calendar.getInstance().apply { timeInMillis = TimeUnit.SECONDS.toMillis(seconds) },
                author = author,
                message = message,
                footer = footerBuilder.build(reply)
            )
        }
    }
}
