/*
 * A HeaderListAdapter with one header row followed by one row per ForumPost. Each row's view type
 * comes from its post's message type and picks the layout and view holder. Every post holder
 * shares the card style, one stock-tag view pool, the Glide request manager, the content width,
 * the post callback and one TimeFormat. The header row is bound from a separately held
 * ForumPageHeader that updateHeader replaces. Click callbacks are weak references, so clicks are
 * dropped once their receiver is gone.
 */
package com.privovio.community.page.forum

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.model.HeaderListAdapter
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.model.forum.IForumPromotionView
import com.privovio.community.page.forum.postviewholder.ForumBaseViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostImagesViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostTextViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostVideoViewHolder
import com.privovio.community.style.forum.CommunityForumStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.ForumPageSelect
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.message.PostMessage
import com.privovio.community.variable.forum.promotion.ForumPageHeader
import java.lang.ref.WeakReference

/**
 * 討論區列表：第一列是頁首（公告、推廣、發文），其後每列一篇貼文
 */
class ForumPostListAdapter(
    private val contentWidth: Int,
    private val forumPostView: WeakReference<IForumPostView>,
    private val forumPromotionView: WeakReference<IForumPromotionView>,
    private val forumStyle: CommunityForumStyle,
    private val glideRequestManager: RequestManager,
    private val pageSelect: ForumPageSelect
) : HeaderListAdapter<ForumPost, ForumBaseViewHolder>(DIFF_CALLBACK, HEADER_OFFSET) {

    /**
     * Not part of the diffed list; header changes reach the screen only through updateHeader.
     */
    private var header = ForumPageHeader()
    /**
     * One pool is handed to every post holder, so views placed in it can be reused across rows.
     */
    private val stockTagRecycledViewPool = RecyclerView.RecycledViewPool()
    private val timeFormat = TimeFormat()

    fun updateHeader(header: ForumPageHeader) {
        // An equal header is skipped so the header row is not rebound for nothing.
        if (this.header == header) return
        this.header = header
        // Row 0 is the header row, because HEADER_OFFSET is 1.
        notifyItemChanged(HEADER_INDEX)
    }

    override fun getItemViewType(position: Int): Int = when {
        // Rows before headerOffset are header rows. The remaining rows map to posts through
        // getItem, which subtracts the offset.
        position < headerOffset -> TYPE_HEADER
        else -> when (getItem(position).message.getType()) {
            PostMessage.Type.Text -> TYPE_TEXT
            PostMessage.Type.Images -> TYPE_IMAGES
            PostMessage.Type.Video -> TYPE_VIDEO
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ForumBaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val style = forumStyle.postCardStyle
        // Any view type other than header, images or video, including TYPE_TEXT, gets the text
        // view holder.
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.community_layout_forum_header, parent, false))
            TYPE_IMAGES -> ForumPostImagesViewHolder(
                inflater.inflate(R.layout.community_layout_forum_post_images, parent, false), style,
                stockTagRecycledViewPool, glideRequestManager, contentWidth, forumPostView, timeFormat
            )
            TYPE_VIDEO -> ForumPostVideoViewHolder(
                inflater.inflate(R.layout.community_layout_forum_post_video, parent, false), style,
                stockTagRecycledViewPool, glideRequestManager, contentWidth, forumPostView, timeFormat
            )
            else -> ForumPostTextViewHolder(
                inflater.inflate(R.layout.community_layout_forum_post_text, parent, false), style,
                stockTagRecycledViewPool, glideRequestManager, contentWidth, forumPostView, timeFormat
            )
        }
    }

    override fun onBindViewHolder(holder: ForumBaseViewHolder, position: Int) {
        // The header holder gets the held header. A post holder is bound only when it is a
        // ForumPostTextViewHolder, and it receives getItem(position).
        when (holder) {
            is HeaderViewHolder -> holder.onBind(header)
            is ForumPostTextViewHolder -> holder.onBind(getItem(position))
        }
    }

    /**
     * Shows the announcement and the promotions only when [pageSelect] allows them.
     */
    private inner class HeaderViewHolder(itemView: View) : ForumBaseViewHolder(itemView) {
        /**
         * An inner class, so it can read the adapter's style, pageSelect and promotion callback on
         * each bind.
         */
        fun onBind(header: ForumPageHeader) {
            val promotionStyle = forumStyle.promotionStyle
            // The text color is resolved once per bind and reused for the announcement and every
            // promotion.
            val textColor = ContextCompat.getColor(itemView.context, promotionStyle.textColor)
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, promotionStyle.backgroundColor))
            itemView.findViewById<TextView>(R.id.announcement_textView).run {
                val announcement = header.announcement
                // A null or blank announcement hides the view even when pageSelect allows
                // announcements.
                if (pageSelect.isShowAnnouncement && !announcement.isNullOrBlank()) {
                    show()
                    text = announcement
                    setTextColor(textColor)
                    // The click passes the announcement text captured when this row was bound.
                    setOnClickListener { forumPromotionView.get()?.clickAnnouncement(announcement) }
                } else hide()
            }
            itemView.findViewById<LinearLayout>(R.id.promotion_container_linearLayout).run {
                // Cleared on every bind so that rebinding does not stack duplicate promotion
                // views.
                removeAllViews()
                if (pageSelect.isShowPromotions) header.promotions.forEach { promotion ->
                    addView(TextView(context).apply {
                        text = promotion.title
                        setTextColor(textColor)
                        setOnClickListener { forumPromotionView.get()?.clickPromotion(promotion) }
                    })
                }
            }
            // The new-post button is wired on every bind, whatever pageSelect says.
            itemView.findViewById<View>(R.id.new_post_button).setOnClickListener {
                forumPromotionView.get()?.clickNewPost()
            }
        }
    }

    companion object {
        /**
         * HEADER_INDEX is the row that updateHeader refreshes. HEADER_OFFSET is the number of
         * header rows passed to HeaderListAdapter.
         */
        private const val HEADER_INDEX = 0
        private const val HEADER_OFFSET = 1
        /**
         * View type ids, used only to tell the header and post layouts apart in getItemViewType
         * and onCreateViewHolder.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_TEXT = 1
        private const val TYPE_IMAGES = 2
        private const val TYPE_VIDEO = 3

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ForumPost>() {
            // Posts with the same id count as the same row, so a changed post is rebound in place
            // rather than removed and inserted. Contents are compared with equals.
            override fun areItemsTheSame(oldItem: ForumPost, newItem: ForumPost) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ForumPost, newItem: ForumPost) = oldItem == newItem
        }
    }
}
