/*
 * Renders club forum posts in a RecyclerView, one row per ClubModel: author, up to two stock tags,
 * reply and like counts, content with a show-more hint, and an optional preview of the first
 * comment with a reply input. Rows arrive through submit, and setting channelManager rebinds every
 * row because the creator and manager badges and the comment section depend on it.
 * onBindViewHolder first lets ViewHolder.bind fill the views, then routes taps to OnClickListener,
 * while stock-tag taps and the send button go out through PublishSubjects. Text typed into a row's
 * input is written back to that model's leaveMsg, so a draft survives rebinding and is what
 * sendMsgSubject subscribers read from the emitted model.
 */
package com.privovio.laochien.view.club

import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.dateSecondsToTimeOffsetString
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.privovio.laochien.utils.ClickedSpanHelper
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.custom.NoScrollTextView
import com.privovio.laochien.view.custom.ScrollEditText
import com.privovio.laochien.view.custom.StockChartLabel
import com.makeramen.roundedimageview.RoundedImageView
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.subjects.PublishSubject

class ClubModelAdapter: RecyclerView.Adapter<ClubModelAdapter.ViewHolder>() {

    /**
     * Emits the stock key of a tapped stock mention inside post content.
     */
    val stockClickedEvent = PublishSubject.create<String>()
    var listener: OnClickListener? = null
    /**
     * Emits the whole row model when its send button is pressed; the typed text travels in that
     * model's leaveMsg.
     */
    val sendMsgSubject =  PublishSubject.create<ClubModel>()

    /**
     * Every visible row reads this in bind for badges and for whether the comment block shows at
     * all, so any change triggers a full rebind.
     */
    var channelManager: ChannelManager? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var data = emptyList<ClubModel>()
    /**
     * Passed to ClickedSpanHelper as the set of stock keys to make clickable in post content.
     */
    val checkCommKeys by lazy {
        emptyList<String>()
    }

    /**
     * The diff is computed against the old list before it is replaced. The adapter then gets a
     * full refresh followed by the diff's granular updates.
     */
    fun submit(newData: List<ClubModel>) {
        val result = DiffUtil.calculateDiff(DiffCallback(data, newData))
        data = newData
        notifyDataSetChanged()
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_club_forum, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The local data shadows the adapter's list from here on, so each handler below sees the model
     * bound to this row at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]
        holder.bind(data)

        // Opens the first comment's image; nothing happens when there is no listener, no comment,
        // or the comment has no image URL.
        holder.view.findViewById<RoundedImageView>(R.id.iv_comment_image).setOnClickListener {
            listener?.run {
                data.comments.getOrNull(0)?.imgUrl?.let {
                    listener?.imageClick(it)
                }
            }
        }

        val articleInfo = data.articleInfo
        holder.view.setOnClickListener {
            listener?.itemClick(articleInfo)
        }

        holder.view.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            listener?.moreClick(articleInfo)
        }

        holder.view.findViewById<ImageView>(R.id.iv_content_image).setOnClickListener {
            listener?.imageClick(articleInfo.contentImage)
        }
        holder.view.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.iv_author_image).setOnClickListener {
            listener?.authorImageClick(articleInfo)
        }
        // Likes can only be added here. Tapping an already liked post does nothing.
        holder.view.findViewById<android.widget.FrameLayout>(R.id.fl_like_area).setOnClickListener {
            if (articleInfo.isLiked.not()) {
                listener?.likeButtonClick(articleInfo)
            }
        }
        // The reply area opens the post, just like tapping the row.
        holder.view.findViewById<android.widget.FrameLayout>(R.id.fl_reply_area).setOnClickListener {
            listener?.itemClick(articleInfo)
        }
        //送出留言
        holder.sendMsgBtn.setOnClickListener {
            // Reads the adapter list by the position captured at bind time, not the shadowing
            // local model.
            sendMsgSubject.onNext(this@ClubModelAdapter.data[position])
        }

    }

    /**
     * Rows are the same item when their articleId matches. Only the reply count, the like count
     * and the draft text count as content, so changes to other fields leave a row unchanged as far
     * as the diff is concerned.
     */
    class DiffCallback(private val oldData: List<ClubModel>,
                       private val newData: List<ClubModel>): DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].articleInfo.articleId == newData[newItemPosition].articleInfo.articleId
        }

        override fun getOldListSize(): Int {
            return oldData.size
        }

        override fun getNewListSize(): Int {
            return newData.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].articleInfo.replyCount == newData[newItemPosition].articleInfo.replyCount
                    && oldData[oldItemPosition].articleInfo.likeCount == newData[newItemPosition].articleInfo.likeCount
                    && oldData[oldItemPosition].leaveMsg == newData[newItemPosition].leaveMsg
        }
    }

    /**
     * Inner class so bind can reach the adapter's channelManager, listener, checkCommKeys and
     * stockClickedEvent.
     */
    inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        //目前的資料 bind時建立
        var currentModel: ClubModel? = null

        /**
         * Kept so that the next bind of this holder can unregister the layout listener it added
         * before.
         */
        private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

        val sendMsgBtn: ImageButton = itemView.findViewById(R.id.send_message_button)

        /**
         * Single instance per holder; bind removes it before adding it again, so it is never
         * registered twice on the input.
         */
        private val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //textView 處理
                if (s.isNullOrEmpty()) {
                    itemView.findViewById<ImageButton>(R.id.send_message_button).setImageResource(R.drawable.ic_send_disable)
                    itemView.findViewById<ImageButton>(R.id.send_message_button).isEnabled = false
                } else {
                    itemView.findViewById<ImageButton>(R.id.send_message_button).setImageResource(R.drawable.ic_send_enable)
                    itemView.findViewById<ImageButton>(R.id.send_message_button).isEnabled = true
                }
                // Stores the draft on the current model so a later bind can restore it with
                // setText.
                currentModel?.leaveMsg = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        fun bind(data: ClubModel?) {
            currentModel = data

            data?.articleInfo?.run {
                // Only the first two stock tags are shown; a missing tag hides its label, e.g. one
                // tag shows label 1 and hides label 2.
                val tagList = stockTags?.take(2)
                tagList?.getOrNull(0)?.let {
                    view.findViewById<StockChartLabel>(R.id.stock_label_1).setStock(it.commKey, it.commName)
                    view.findViewById<StockChartLabel>(R.id.stock_label_1).visibility = View.VISIBLE
                } ?: run {
                    view.findViewById<StockChartLabel>(R.id.stock_label_1).visibility = View.GONE
                }
                tagList?.getOrNull(1)?.let {
                    view.findViewById<StockChartLabel>(R.id.stock_label_2).setStock(it.commKey, it.commName)
                    view.findViewById<StockChartLabel>(R.id.stock_label_2).visibility = View.VISIBLE
                } ?: run {
                    view.findViewById<StockChartLabel>(R.id.stock_label_2).visibility = View.GONE
                }
                val labelGroup = view.findViewById<android.widget.LinearLayout>(R.id.ll_stock_labels)

                // The label row is hidden only when both labels are hidden.
                if (view.findViewById<StockChartLabel>(R.id.stock_label_1).visibility == View.GONE &&
                        view.findViewById<StockChartLabel>(R.id.stock_label_2).visibility == View.GONE) {
                    labelGroup.visibility = View.GONE
                } else {
                    labelGroup.visibility = View.VISIBLE
                }

                Glide.with(view)
                        .load(authorImage)
                        .centerCrop()
                        .placeholder(R.drawable.icon_avatar)
                        .into(view.findViewById(R.id.iv_author_image))

                val tvManagerTag = view.findViewById<android.widget.TextView>(R.id.tv_managerTag)
                // Reset first because holders are reused. The creator check comes before the
                // manager list, so a creator always gets the creator badge.
                tvManagerTag.visibility = View.GONE
                if (authorChannelId == channelManager?.creator?.id) {
                    tvManagerTag.setText(R.string.channel_creator)
                    tvManagerTag.visibility = View.VISIBLE
                } else if (null != channelManager?.manager?.firstOrNull { it.id == authorChannelId }) {
                    tvManagerTag.setText(R.string.channel_manager)
                    tvManagerTag.visibility = View.VISIBLE
                }

                val tvAuthorName = view.findViewById<android.widget.TextView>(R.id.tv_author_name)
                tvAuthorName.text = authorName

                val tvTime = view.findViewById<android.widget.TextView>(R.id.tv_time)
                // createTime is in seconds and is shown as a time offset relative to now.
                tvTime.text = createTime.toLong().dateSecondsToTimeOffsetString(view.context)

                val tvReply = view.findViewById<android.widget.TextView>(R.id.tv_reply)

                // INVISIBLE rather than GONE keeps the count's space. A zero count shows the
                // outline icon, any other count the solid one.
                if (this.replyCount == 0) {
                    tvReply.visibility = View.INVISIBLE
                    view.findViewById<ImageView>(R.id.iv_reply).setImageResource(R.drawable.ic_replyshape)
                } else {
                    tvReply.visibility = View.VISIBLE
                    tvReply.text = this.replyCount.toString()
                    tvReply.setTextColor(getResColor(R.color.yellow_ffd98a))
                    view.findViewById<ImageView>(R.id.iv_reply).setImageResource(R.drawable.ic_replyshape_solid)
                }

                val tvLike = view.findViewById<android.widget.TextView>(R.id.tv_like)
                if (this.likeCount == 0) {
                    tvLike.visibility = View.INVISIBLE
                } else {
                    tvLike.visibility = View.VISIBLE
                    tvLike.text = this.likeCount.toString()
                }

                // Liked state drives the icon and count colour on its own, separately from whether
                // the count is shown.
                if (this.isLiked) {
                    view.findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_zanshape_clicked)
                    tvLike.setTextColor(getResColor(R.color.yellow_ffd98a))
                } else {
                    view.findViewById<ImageView>(R.id.iv_like).setImageResource(R.drawable.ic_zanshape)
                    tvLike.setTextColor(getResColor(R.color.gray_83))
                }

                val ivContentImage = view.findViewById<ImageView>(R.id.iv_content_image)
                // With no content image the view is hidden, and that also selects the larger line
                // limit below.
                if (contentImage.isEmpty()) {
                    ivContentImage.visibility = View.GONE
                } else {
                    Glide.with(view)
                            .load(contentImage)
                            .fitCenter()
                            .placeholder(R.drawable.ic_preview)
                            .into(ivContentImage)
                            ivContentImage.visibility = View.VISIBLE
                }

                val textView = view.findViewById<com.privovio.laochien.view.custom.NoScrollTextView>(R.id.tv_content)

                ClickedSpanHelper(textView, content)
                        .setCommKeysClickListener(checkCommKeys) {
                            stockClickedEvent.onNext(it)
                        }
                        .setOnUrlClickListener {
                            // The URL has "note-detail" replaced by "onlynotecontent" before it
                            // reaches the listener.
                            listener?.urlClick(it.replace("note-detail", "onlynotecontent"))
                        }
                        .build()

                val containerView = view.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.container)
                val viewObserver = containerView.viewTreeObserver

                // Posts without an image get 9 lines and posts with one get 5. Anything longer
                // shows the show-more hint.
                val lineLimit = if (contentImage.isEmpty()) {
                    9
                } else {
                    5
                }
                textView.maxLines = lineLimit
                // Drops this holder's previous listener so that rebinding does not pile up
                // listeners.
                globalLayoutListener?.let { viewObserver.removeOnGlobalLayoutListener(it) }
                globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        // A listener that is no longer the holder's current one unregisters itself
                        // from the row view's observer the next time it fires.
                        if (globalLayoutListener !== this) {
                            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            return
                        }
                        val text = view.findViewById<com.privovio.laochien.view.custom.NoScrollTextView>(R.id.tv_content)
                        // Line count is only reliable after layout, so the hint is decided again
                        // on every layout pass; for example, a 7-line post with an image exceeds 5
                        // and shows the hint.
                        if (text.lineCount > lineLimit) {
                            view.findViewById<android.widget.TextView>(R.id.tv_showMore).visibility = View.VISIBLE
                        } else {
                            view.findViewById<android.widget.TextView>(R.id.tv_showMore).visibility = View.GONE
                        }

                    }
                }.also { viewObserver.addOnGlobalLayoutListener(it) }
                // Immediate check using whatever line count the text view holds now, before the
                // listener runs.
                if (textView.lineCount > lineLimit) {
                    view.findViewById<android.widget.TextView>(R.id.tv_showMore).visibility = View.VISIBLE
                } else {
                    view.findViewById<android.widget.TextView>(R.id.tv_showMore).visibility = View.GONE
                }
            }

            data?.comments?.run {
                // The comment block needs both a first comment and a channel manager; otherwise it
                // and the comment image are hidden.
                if (this.isNotEmpty() && channelManager != null) {
                    itemView.findViewById<Group>(R.id.commentGroup).visibility = View.VISIBLE
                    val comment = get(0)
                    if (comment.imgUrl.isNotEmpty()) {
                        val ivCommentImage = view.findViewById<RoundedImageView>(R.id.iv_comment_image)
                        ivCommentImage.visibility = View.VISIBLE
                        Glide.with(view)
                                .load(comment.imgUrl)
                                .fitCenter()
                                .placeholder(R.drawable.ic_preview)
                                .into(ivCommentImage)
                    } else {
                        val ivCommentImage = view.findViewById<RoundedImageView>(R.id.iv_comment_image)
                        ivCommentImage.visibility = View.GONE
                    }

                    // Content over 22 characters is cut to its first 16 characters (range 0..15)
                    // and given a 10-character suffix, making 26 characters. The span from 16 to
                    // 26 greys out exactly that suffix; a 30-character comment is shown as its
                    // first 16 characters plus the grey suffix.
                    if (comment.content.length > 22) {
                        val content = comment.content.substring(0..15) + "......顯示更多"
                        val spanString = SpannableString(content)
                        val colorSpan = ForegroundColorSpan(Color.parseColor("#9e9e9e"))
                        spanString.setSpan(colorSpan, 16, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        itemView.findViewById<NoScrollTextView>(R.id.tv_comment_content).text = spanString
                    } else {
                        itemView.findViewById<NoScrollTextView>(R.id.tv_comment_content).text = comment.content
                    }

                    // cTime is treated as seconds, like the post's createTime.
                    itemView.findViewById<TextView>(R.id.tv_comment_date).text = comment.cTime.dateSecondsToTimeOffsetString(view.context)
                    //頭像
                    Glide.with(view)
                            .load(UserService.instance.userSubject.value?.avatarPath ?: "")
                            .fitCenter()
                            .placeholder(R.drawable.ic_preview)
                            .into(itemView.findViewById<CircleImageView>(R.id.iv_user_profile))



                    //判斷comment是否為manager，改作者名字及圖像
                    channelManager?.let {
                        // The commenter's avatar and name come from the channel manager data: the
                        // creator is checked first, then the manager list.
                        if (comment.memberChannelId == it.creator.id) {
                            Glide.with(view)
                                    .load(it.creator.image)
                                    .fitCenter()
                                    .placeholder(R.drawable.ic_preview)
                                    .into(itemView.findViewById<CircleImageView>(R.id.iv_comment_profile))
                            itemView.findViewById<TextView>(R.id.tv_comment_name).text = it.creator.name
                        } else {
                            //非管理者留言時不設定輸入框
                            it.manager.firstOrNull { it.id == comment.memberChannelId }?.let { user ->
                                Glide.with(view)
                                        .load(user.image)
                                        .fitCenter()
                                        .placeholder(R.drawable.ic_preview)
                                        .into(itemView.findViewById<CircleImageView>(R.id.iv_comment_profile))
                                itemView.findViewById<TextView>(R.id.tv_comment_name).text = user.name
                            } ?: run {
                                // The avatar's pending load is cleared and the name emptied so a
                                // reused holder shows nothing from an earlier row.
                                Glide.with(view).clear(itemView.findViewById<CircleImageView>(R.id.iv_comment_profile))
                                itemView.findViewById<CircleImageView>(R.id.iv_comment_profile).setImageResource(R.drawable.ic_preview)
                                itemView.findViewById<TextView>(R.id.tv_comment_name).text = ""
                                // The watcher comes off before clearing, so setText("") does not
                                // overwrite the model's leaveMsg with an empty string.
                                itemView.findViewById<ScrollEditText>(R.id.input_edit_text).removeTextChangedListener(textWatcher)
                                itemView.findViewById<ScrollEditText>(R.id.input_edit_text).setText("")
                                sendMsgBtn.setImageResource(R.drawable.ic_send_disable)
                                sendMsgBtn.isEnabled = false
                                // Leaves the outer channelManager let, which skips the watcher and
                                // draft restore below, so the input stays empty and the send
                                // button stays disabled.
                                return@let
                            }
                        }

                        // Remove-then-add keeps one watcher registered. Adding it before setText
                        // means the restored draft immediately sets the send button state and
                        // writes the same text back into leaveMsg.
                        itemView.findViewById<ScrollEditText>(R.id.input_edit_text).removeTextChangedListener(textWatcher)
                        itemView.findViewById<ScrollEditText>(R.id.input_edit_text).addTextChangedListener(textWatcher)
                        itemView.findViewById<ScrollEditText>(R.id.input_edit_text).setText(data.leaveMsg)
                    }

                } else {
                    itemView.findViewById<Group>(R.id.commentGroup).visibility = View.GONE
                    view.findViewById<RoundedImageView>(R.id.iv_comment_image).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Callbacks for row taps. Only moreClick has a default, so implementers must supply the rest,
     * including the subject property.
     */
    interface OnClickListener {
        fun imageClick(url: String)
        fun itemClick(articleInfo: ArticleInfo)
        fun moreClick(articleInfo: ArticleInfo) { }
        fun authorImageClick(articleInfo: ArticleInfo)
        fun likeButtonClick(articleInfo: ArticleInfo)
        fun replyButtonClick(articleInfo: ArticleInfo)
        fun urlClick(url: String)
        val commKeyClickedSubject: PublishSubject<String>
    }
}
