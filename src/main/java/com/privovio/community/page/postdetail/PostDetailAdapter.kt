/*
 * Shows a forum post followed by its replies in one RecyclerView list, with the post as a single
 * leading header row and the replies as the rows after it. getItemViewType picks one of six
 * ReplyViewHolderType values from the message type of the header or the reply. onCreateViewHolder
 * turns that int back into an enum to choose the layout and the holder class, and onBindViewHolder
 * binds each holder according to its class. All holders share one TimeFormat and one
 * RequestManager, and the three header holders also share one RecycledViewPool. updateHeader swaps
 * in a new post and redraws only the header row.
 */
package com.privovio.community.page.postdetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.privovio.community.R
import com.privovio.community.model.HeaderListAdapter
import com.privovio.community.model.forum.IForumPostView
import com.privovio.community.model.postdetail.IReplyView
import com.privovio.community.page.forum.postviewholder.ForumBaseViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostImagesViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostTextViewHolder
import com.privovio.community.page.forum.postviewholder.ForumPostVideoViewHolder
import com.privovio.community.page.postdetail.PostDetailAdapter.ReplyViewHolderType.*
import com.privovio.community.page.postdetail.replyholder.ReplyBaseViewHolder
import com.privovio.community.page.postdetail.replyholder.ReplyImagesViewHolder
import com.privovio.community.page.postdetail.replyholder.ReplyTextViewHolder
import com.privovio.community.page.postdetail.replyholder.ReplyVideoViewHolder
import com.privovio.community.style.forum.detail.ForumPostDetailStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.message.PostMessage
import com.privovio.community.variable.postdetail.Reply
import java.lang.ref.WeakReference

class PostDetailAdapter(
    diffItemCallback: DiffUtil.ItemCallback<Reply> = object : DiffUtil.ItemCallback<Reply>() {
        override fun areItemsTheSame(oldItem: Reply, newItem: Reply): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: Reply, newItem: Reply): Boolean = oldItem == newItem
    },
    headerData: ForumPost,
    private val style: ForumPostDetailStyle,
    private val requestManager: RequestManager,
    private val iForumPostView: WeakReference<IForumPostView>,
    private val iReplyView: WeakReference<IReplyView>,
    private val contentWidth: Int,
) : HeaderListAdapter<Reply, ForumBaseViewHolder>(diffItemCallback, HEADER_OFFSET) {

    companion object {
        /**
         * Adapter position of the one header row, which is also the row updateHeader refreshes.
         */
        private const val HEADER_INDEX = 0
        /**
         * Passed to HeaderListAdapter as the number of leading header rows, so reply rows start at
         * position 1.
         */
        private const val HEADER_OFFSET = 1
    }

    // Created the first time a header holder is built, then handed to every header holder so their
    // inner lists can share recycled views.
    private val stockTagRecycledViewPool: RecyclerView.RecycledViewPool by lazy {
        RecyclerView.RecycledViewPool()
    }

    private val timeFormat: TimeFormat by lazy {
        TimeFormat()
    }

    // The constructor value is only the starting point; after that, only updateHeader replaces it.
    var headerData: ForumPost = headerData
        private set

    // For example, position 0 holding an image post gives 2 (HEADER_IMAGES), while a later
    // position holding a video reply gives 6 (REPLY_VIDEO). Any message type other than Images or
    // Video, text included, maps to the text variant.
    override fun getItemViewType(position: Int): Int {
        return when {
            position < headerOffset -> {
                when (headerData.message.getType()) {
                    PostMessage.Type.Images -> HEADER_IMAGES.value
                    PostMessage.Type.Video -> HEADER_VIDEO.value
                    else -> HEADER_TEXT.value
                }
            }
            else -> {
                when (getItem(position).message.getType()) {
                    PostMessage.Type.Images -> REPLY_IMAGES.value
                    PostMessage.Type.Video -> REPLY_VIDEO.value
                    else -> REPLY_TEXT.value
                }
            }
        }
    }

    fun updateHeader(data: ForumPost) {
        headerData = data
        // The second argument is the payload, here the int 0. Only the two-argument
        // onBindViewHolder is overridden, so the header holder is rebound in full from the new
        // headerData.
        notifyItemChanged(HEADER_INDEX, HEADER_INDEX)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ForumBaseViewHolder {
        // An int that matches no enum value falls back to REPLY_TEXT, so it gets a reply text
        // holder.
        val holderType = ReplyViewHolderType.getType(viewType)
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // passed only so the layout parameters are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(
            holderType.holderLayoutRes,
            parent,
            false
        )

        // The when covers every enum constant, so no else branch is needed, and adding a constant
        // forces a new branch here.
        return when (holderType) {
            HEADER_TEXT -> {
                // All three header branches differ only in the holder class. Each gets the post
                // card style, the shared pool and contentWidth.
                val postCardStyle = style.postCardStyle
                ForumPostTextViewHolder(
                    itemView = view,
                    style = postCardStyle,
                    recycledViewPool = stockTagRecycledViewPool,
                    requestManager = requestManager,
                    contentWidth = contentWidth,
                    iForumPostView = iForumPostView,
                    iFormatTime = timeFormat
                )
            }
            HEADER_IMAGES -> {
                val postCardStyle = style.postCardStyle
                ForumPostImagesViewHolder(
                    itemView = view,
                    style = postCardStyle,
                    recycledViewPool = stockTagRecycledViewPool,
                    requestManager = requestManager,
                    contentWidth = contentWidth,
                    iForumPostView = iForumPostView,
                    iFormatTime = timeFormat
                )
            }
            HEADER_VIDEO -> {
                val postCardStyle = style.postCardStyle
                ForumPostVideoViewHolder(
                    itemView = view,
                    style = postCardStyle,
                    recycledViewPool = stockTagRecycledViewPool,
                    requestManager = requestManager,
                    contentWidth = contentWidth,
                    iForumPostView = iForumPostView,
                    iFormatTime = timeFormat
                )
            }
            REPLY_TEXT -> {
                // Reply holders get the reply card style and the reply callback, but neither the
                // pool nor contentWidth.
                val replyCardStyle = style.replyCardStyle
                ReplyTextViewHolder(
                    view = view,
                    style = replyCardStyle,
                    requestManager = requestManager,
                    iTimeFormat = timeFormat,
                    iReplyView = iReplyView
                )
            }
            REPLY_IMAGES -> {
                val replyCardStyle = style.replyCardStyle
                ReplyImagesViewHolder(
                    view = view,
                    style = replyCardStyle,
                    requestManager = requestManager,
                    timeFormat = timeFormat,
                    iReplyView = iReplyView
                )
            }
            REPLY_VIDEO -> {
                val replyCardStyle = style.replyCardStyle
                ReplyVideoViewHolder(
                    view = view,
                    style = replyCardStyle,
                    requestManager = requestManager,
                    iTimeFormat = timeFormat,
                    iReplyView = iReplyView
                )
            }
        }
    }

    override fun onBindViewHolder(
        holder: ForumBaseViewHolder,
        position: Int
    ) {
        // ReplyBaseViewHolder is tested first. The three header holder classes always bind
        // headerData, whatever the position, and a holder matching none of the branches is left
        // unbound.
        when (holder) {
            is ReplyBaseViewHolder -> holder.onBind(getItem(position))
            is ForumPostTextViewHolder -> holder.onBind(headerData)
            is ForumPostImagesViewHolder -> holder.onBind(headerData)
            is ForumPostVideoViewHolder -> holder.onBind(headerData)
        }
    }

    // Links each int view type to the layout it inflates. The values 1 to 6 must stay distinct,
    // because getType returns the first constant with a matching value.
    enum class ReplyViewHolderType {
        /**
         * 文字文章區
         */
        HEADER_TEXT {
            // Each constant overrides both properties with its own layout and number.
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_forum_post_text

            override val value: Int
                get() = 1
        },

        /**
         * 圖片文章區
         */
        HEADER_IMAGES {
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_forum_post_images

            override val value: Int
                get() = 2
        },

        /**
         * 影片文章區
         */
        HEADER_VIDEO {
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_forum_post_video

            override val value: Int
                get() = 3
        },

        /**
         * 文字回覆區
         */
        REPLY_TEXT {
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_reply_text

            override val value: Int
                get() = 4
        },

        /**
         * 圖片回覆區
         */
        REPLY_IMAGES {
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_reply_images

            override val value: Int
                get() = 5
        },

        /**
         * 影片回覆區
         */
        REPLY_VIDEO {
            override val holderLayoutRes: Int
                get() = R.layout.community_layout_reply_video

            override val value: Int
                get() = 6
        };

        /**
         * Layout resource inflated by onCreateViewHolder for this type.
         */
        abstract val holderLayoutRes: Int
        /**
         * Int handed to RecyclerView as the view type and mapped back to the enum by getType.
         */
        abstract val value: Int

        companion object {
            /**
             * Scans the constants in declaration order. For example, 5 returns REPLY_IMAGES, while
             * 0 or 7 match nothing and return REPLY_TEXT.
             */
            fun getType(value: Int): ReplyViewHolderType {
                values().forEach {
                    if (it.value == value) return it
                }
                return REPLY_TEXT
            }
        }
    }
}
