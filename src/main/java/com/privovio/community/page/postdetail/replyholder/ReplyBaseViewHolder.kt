/*
 * Base for reply cards in the post detail list. Subclasses implement onBind, and the helpers here
 * give them three things: the current time for relative time text, a like count that is blank at
 * zero or less, and one call that tints a like icon and its count the same colour.
 */
package com.privovio.community.page.postdetail.replyholder

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privovio.community.page.forum.postviewholder.ForumBaseViewHolder
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import java.util.Locale

/**
 * 回覆卡片
 */
abstract class ReplyBaseViewHolder(view: View) : ForumBaseViewHolder(view) {

    abstract fun onBind(data: Reply)

    /**
     * A new Calendar is created on each call, so the time is read at bind time and uses the Taiwan
     * locale.
     */
    protected fun getNowCal(): Calendar = Calendar.getInstance(Locale.TAIWAN)

    /**
     * No likes shows an empty count rather than 0.
     */
    protected fun checkReplyLikeCount(likeCount: Int): String = if (likeCount <= 0) "" else likeCount.toString()

    /**
     * colorRes is a colour resource id, resolved against the item's context. The icon gets it as a
     * tint list and the count as its text colour.
     */
    protected fun setLikeIconTextTint(colorRes: Int, imageView: ImageView, textView: TextView) {
        val color = ContextCompat.getColor(itemView.context, colorRes)
        imageView.imageTintList = ColorStateList.valueOf(color)
        textView.setTextColor(color)
    }
}
