/*
 * Binds a text-only reply card: avatar, author name, optional ranking, relative creation time,
 * message text and like button, each coloured from the ReplyCardStyle. Every view is looked up by
 * id and every field is set on every bind, including showing or hiding the ranking. This way a
 * recycled card keeps nothing from its previous reply. Like taps go to the weakly held IReplyView.
 * The class is open so the video card can extend this binding.
 */
package com.privovio.community.page.postdetail.replyholder

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.privovio.community.R
import com.privovio.community.model.postdetail.IReplyView
import com.privovio.community.style.forum.detail.reply.ReplyCardStyle
import com.privovio.community.utils.TimeFormat
import com.privovio.community.variable.postdetail.Reply
import java.lang.ref.WeakReference

/**
 * 純文字回覆
 */
open class ReplyTextViewHolder(
    view: View,
    private val style: ReplyCardStyle,
    private val requestManager: RequestManager,
    private val iTimeFormat: TimeFormat,
    private val iReplyView: WeakReference<IReplyView>
) : ReplyBaseViewHolder(view) {

    override fun onBind(data: Reply) {
        val headerStyle = style.headerStyle
        itemView.setBackgroundColor(color(style.backgroundColor))
        // The avatar is cropped to a circle, and the sample profile drawable is shown while it
        // loads.
        requestManager.load(data.author.profileUrl)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.community_ic_post_profile_sample)
            .into(itemView.findViewById<ImageView>(R.id.profile_imageView))
        itemView.findViewById<TextView>(R.id.author_name_textView).run {
            text = data.author.displayName
            setTextColor(color(headerStyle.nameTextColor))
        }
        val rankingText = itemView.findViewById<TextView>(R.id.author_ranking_textView)
        val rankingIcon = itemView.findViewById<ImageView>(R.id.author_ranking_icon_imageView)
        // With a ranking, its text and icon are shown and filled in; with a null ranking, both
        // views are hidden together.
        data.author.ranking?.let {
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
        itemView.findViewById<TextView>(R.id.reply_createTime_textView).run {
            // The current time comes from getNowCal on each bind, so the relative text is fresh
            // each time the card is bound.
            text = iTimeFormat.getDiffTimeText(getNowCal(), data.createTime, null)
            setTextColor(color(headerStyle.timeTextColor))
        }
        itemView.findViewById<TextView>(R.id.reply_content_textView).run {
            text = data.message.text
            setTextColor(color(style.contentStyle.contentTextColor))
        }
        setLike(data)
    }

    private fun setLike(data: Reply) {
        val icon = itemView.findViewById<ImageView>(R.id.like_reply_icon_imageView)
        val count = itemView.findViewById<TextView>(R.id.like_reply_count_textView)
        icon.setImageResource(style.footerStyle.likeIcon)
        // A reply with no likes shows an empty count next to the icon.
        count.text = checkReplyLikeCount(data.footer.likeCount)
        val footerStyle = style.footerStyle
        // A highlighted like uses the active colour for both the icon and the count, and any other
        // like uses the non-active colour.
        setLikeIconTextTint(
            if (data.footer.likeIsHighlight) footerStyle.likeActiveColor else footerStyle.likeNonActiveColor,
            icon,
            count
        )
        // When the like is already highlighted, the listener is cleared to null, so this card
        // sends no further like. Otherwise a tap passes the reply to clickLikeReply.
        itemView.findViewById<View>(R.id.like_reply_touch_view).setOnClickListener(
            if (data.footer.likeIsHighlight) null else View.OnClickListener { iReplyView.get()?.clickLikeReply(data) }
        )
    }

    /**
     * Resolves a colour resource id against the item's context.
     */
    private fun color(colorRes: Int) = ContextCompat.getColor(itemView.context, colorRes)
}
