/*
 * Binds one forum post to the shared card layout: the author header, the message text, and the
 * like, reply and share footer, all coloured from ForumPostCardStyle. Subclasses call onBind first
 * and then fill their own content area. Each tap is passed to the IForumPostView held by weak
 * reference, so a listener that has been collected makes taps do nothing. Because holders are
 * reused, each branch sets both the shown and the hidden state of a view.
 */
package com.privovio.community.page.forum.postviewholder

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.style.forum.post.ForumPostCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.forum.post.ForumPost
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * 文字貼文卡片：作者、內容、按讚、留言與分享；圖片與影音卡片在此之上加內容
 */
open class ForumPostTextViewHolder(
    itemView: View,
    protected val style: ForumPostCardStyle,
    private val recycledViewPool: RecyclerView.RecycledViewPool,
    protected val requestManager: RequestManager,
    protected val contentWidth: Int,
    protected val iForumPostView: WeakReference<IForumPostView>,
    private val iFormatTime: TimeFormat
) : ForumBaseViewHolder(itemView) {

    /**
     * Order: header, content, footer, then the card-wide background and listeners.
     */
    open fun onBind(post: ForumPost) {
        setHeader(post)
        setContent(post)
        setFooter(post)
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, style.backgroundColor))
        itemView.setOnClickListener { iForumPostView.get()?.clickDetail(post, it) }
        // A long press opens the more-actions menu. Returning true consumes the press, so no click
        // fires after it.
        itemView.setOnLongClickListener {
            iForumPostView.get()?.clickMoreAction(post)
            true
        }
    }

    private fun setHeader(post: ForumPost) {
        val author = post.header.author
        val headerStyle = style.headerStyle
        // The avatar is cropped round and shows the sample picture while it loads.
        requestManager.load(author.profileUrl)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.community_ic_post_profile_sample)
            .into(itemView.findViewById<ImageView>(R.id.profile_imageView))
        itemView.findViewById<TextView>(R.id.author_name_textView).run {
            text = author.displayName
            setTextColor(color(headerStyle.nameTextColor))
        }
        val rankingText = itemView.findViewById<TextView>(R.id.author_ranking_textView)
        val rankingIcon = itemView.findViewById<ImageView>(R.id.author_ranking_icon_imageView)
        // With a ranking, the text and icon are shown and tinted. Without one, both are hidden so
        // a previous author's rank does not stay on the card.
        author.ranking?.let {
            rankingText.show()
            rankingIcon.show()
            rankingText.text = it.displayName
            rankingText.setTextColor(color(headerStyle.rankingTextColor))
            rankingIcon.setImageResource(it.iconDrawable)
            rankingIcon.imageTintList = ColorStateList.valueOf(color(headerStyle.rankingIconTintColor))
        } ?: run {
            rankingText.hide()
            rankingIcon.hide()
        }
        itemView.findViewById<TextView>(R.id.post_createTime_textView).run {
            // The age is measured against the current time when the card is bound. The text keeps
            // that value until the card is bound again.
            text = iFormatTime.getDiffTimeText(Calendar.getInstance(), post.createTime, null)
            setTextColor(color(headerStyle.timeTextColor))
        }
    }

    /**
     * A long text shows [COLLAPSED_LINES] lines until the user expands the post by tapping it.
     */
    private fun setContent(post: ForumPost) {
        itemView.findViewById<TextView>(R.id.post_content_textView).run {
            text = post.message.text
            setTextColor(color(style.contentStyle.contentTextColor))
            // Expanded text shows every line and stops being clickable, so a tap passes through to
            // the card and opens the detail.
            if (post.message.hasExpanded) {
                maxLines = Int.MAX_VALUE
                setOnClickListener(null)
                isClickable = false
            } else {
                // Collapsed text handles its own tap, which expands the post instead of opening
                // the detail.
                maxLines = COLLAPSED_LINES
                setOnClickListener { iForumPostView.get()?.clickExpand(post) }
            }
        }
    }

    private fun setFooter(post: ForumPost) {
        val footer = post.footer
        val footerStyle = style.footerStyle
        // One colour is worked out per action and used for both its icon and its count, so the two
        // always match.
        val likeColor = color(if (footer.likeIsHighlight) footerStyle.likeActiveColor else footerStyle.likeNonActiveColor)
        itemView.findViewById<ImageView>(R.id.post_like_imageView).run {
            setImageResource(footerStyle.likeIcon)
            imageTintList = ColorStateList.valueOf(likeColor)
        }
        itemView.findViewById<TextView>(R.id.post_like_count_textView).run {
            text = footer.likeCount.toString()
            setTextColor(likeColor)
        }
        val discussColor =
            color(if (footer.replyIsHighlight) footerStyle.discussActiveColor else footerStyle.discussNonActiveColor)
        itemView.findViewById<ImageView>(R.id.post_discuss_imageView).run {
            setImageResource(footerStyle.discussIcon)
            imageTintList = ColorStateList.valueOf(discussColor)
        }
        itemView.findViewById<TextView>(R.id.post_discuss_count_textView).run {
            text = footer.replyCount.toString()
            setTextColor(discussColor)
        }
        itemView.findViewById<ImageView>(R.id.post_share_imageView).run {
            setImageResource(footerStyle.shareIcon)
            imageTintList = ColorStateList.valueOf(color(footerStyle.shareIconTintColor))
        }
        itemView.findViewById<View>(R.id.post_like_linearLayout).setOnClickListener {
            iForumPostView.get()?.likePost(post)
        }
        itemView.findViewById<View>(R.id.post_discuss_linearLayout).setOnClickListener {
            // The whole card view is passed along with the post, unlike like and share, which pass
            // only the post.
            iForumPostView.get()?.clickToDiscuss(post, itemView)
        }
        itemView.findViewById<View>(R.id.post_share_linearLayout).setOnClickListener {
            iForumPostView.get()?.sharePost(post)
        }
    }

    /**
     * Turns a colour resource id into a colour int through the card's context.
     */
    protected fun color(colorRes: Int) = ContextCompat.getColor(itemView.context, colorRes)

    companion object {
        private const val COLLAPSED_LINES = 5
    }
}
