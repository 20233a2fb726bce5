/*
 * Adds a video area under the text card, sized as a 16:9 box across the content width. Binding
 * only prepares the container: it clears any player left in it from earlier and stores the post's
 * video URL in its tag.
 */
package com.privovio.community.page.forum.postviewholder

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.style.forum.post.ForumPostCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.forum.post.ForumPost
import java.lang.ref.WeakReference

/**
 * 影音貼文：16:9 的播放區，由列表的自動播放放入影片
 */
class ForumPostVideoViewHolder(
    itemView: View,
    style: ForumPostCardStyle,
    recycledViewPool: RecyclerView.RecycledViewPool,
    requestManager: RequestManager,
    contentWidth: Int,
    iForumPostView: WeakReference<IForumPostView>,
    iFormatTime: TimeFormat
) : ForumPostTextViewHolder(itemView, style, recycledViewPool, requestManager, contentWidth, iForumPostView, iFormatTime) {

    override fun onBind(post: ForumPost) {
        super.onBind(post)
        itemView.findViewById<FrameLayout>(R.id.video_play_container_frameLayout).run {
            // Integer maths: a content width of 1080 px gives 1080 * 9 / 16 = 607 px of height.
            layoutParams = layoutParams.apply { height = contentWidth * 9 / 16 }
            removeAllViews()
            // The tag is null when the post has no video.
            tag = post.message.video?.videoUrl
        }
    }
}
