/*
 * Binds one Article into a reused RecyclerView row by looking up each child view by id on every
 * call. setData fills the full article row: avatar, poster, relative date, text, like and reply
 * counts with their colours and icons, an optional picture and stock info. setReplyData fills only
 * the avatar, poster, date, text and picture. Since rows are recycled, each conditional sets both
 * outcomes, so state from an earlier article never carries over. The nested OnClickListener
 * declares the callbacks a row may raise.
 */
package com.privovio.laochien.view.forum.reply

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.dateSecondsToTimeOffsetString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.utils.GlideUtils
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.custom.StockInfoView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 文章
 */
class ReplysViewHolder(
    val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Reads every displayed value from the article, so calling it again with another article fully
     * rebinds the row.
     */
    fun setData(article: Article) {

        val context = itemView.context

        //頭像
        itemView.findViewById<CircleImageView>(R.id.imageView_profile).apply {
            GlideUtils.loadAvatar(
                context,
                this,
                article.avatar
            )
        }

        //顯示發文者
        view.findViewById<TextView>(R.id.textView_name).apply {
            text = article.poster
        }

        //發文日期
        view.findViewById<TextView>(R.id.textView_created_date).apply {
            // The stored creation time is in seconds; the extension turns it into a text offset
            // from now using the view's context for resources.
            text = article.createdTimeSeconds.dateSecondsToTimeOffsetString(view.context)
        }

        //文章內容
        view.findViewById<TextView>(R.id.textView_content).apply {
            text = article.content
        }

        //喜歡數
        view.findViewById<TextView>(R.id.textView_like_count).apply {
            text = article.likeCount.toString()
        }

        //回應數
        view.findViewById<TextView>(R.id.textView_reply_count).apply {
            text = article.replyCount.toString()
        }

        // Like count turns yellow only when this user has liked the article, otherwise gray.
        view.findViewById<TextView>(R.id.textView_like_count)
            .setTextColor(
                getResColor(
                    if (article.isLiked)
                        R.color.yellow_ffd98a
                    else R.color.gray_9f9f9f
                )
            )

        // Colour follows the count: replyCount 0 or below gives gray, while 3 gives yellow.
        view.findViewById<TextView>(R.id.textView_reply_count)
            .setTextColor(
                getResColor(
                    if (article.replyCount <= 0)
                        R.color.gray_9f9f9f
                    else
                        R.color.yellow_ffd98a
                )
            )

        view.findViewById<ImageView>(R.id.imageView_reply).apply {
            setImageResource(
                if (article.replyCount > 0)
                    R.drawable.icon_reply_selected
                else
                    R.drawable.icon_reply
            )
        }

        // The thumb icon mirrors isLiked, and the button is disabled once liked, so a disabled
        // view does not deliver clicks and a second like cannot be sent from here.
        view.findViewById<ImageView>(R.id.imageView_like).apply {
            setImageResource(
                if (article.isLiked)
                    R.drawable.icon_thumb_selected
                else
                    R.drawable.icon_thumb_unselect
            )
            isEnabled = !article.isLiked
        }

        view.findViewById<TextView>(R.id.textView_like_count).apply {
            // INVISIBLE rather than GONE keeps the count's space, so nearby icons do not shift;
            // likeCount 0 hides it and 1 shows it.
            if (article.likeCount <= 0) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }
        }

        view.findViewById<TextView>(R.id.textView_reply_count).apply {
            if (article.replyCount <= 0) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }
        }

        // A null or empty contentImage collapses the picture with GONE; otherwise it is shown
        // before Glide loads the URL into it.
        if (article.contentImage.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.iv_content_image).apply {
                visibility = View.GONE
            }
        } else {
            view.findViewById<ImageView>(R.id.iv_content_image).apply {
                visibility = View.VISIBLE
                GlideUtils.loadPicture(
                    itemView.context,
                    itemView.findViewById(R.id.iv_content_image),
                    article.contentImage
                )
            }
        }

        // The safe call skips this step when the row's layout has no stockInfo view, because
        // findViewById then returns null.
        view.findViewById<StockInfoView>(R.id.stockInfo)?.apply {
            setStockInfo(article.stockInfos)
        }
    }

    /**
     * Leaves the counts, like and reply icons and stock info untouched, so it suits layouts that
     * lack those views or should keep them as they are.
     */
    fun setReplyData(article: Article) {

        val context = itemView.context

        //頭像
        itemView.findViewById<CircleImageView>(R.id.imageView_profile).apply {
            GlideUtils.loadAvatar(
                context,
                this,
                article.avatar
            )
        }

        //顯示發文者
        view.findViewById<TextView>(R.id.textView_name).apply {
            text = article.poster
        }

        //發文日期
        view.findViewById<TextView>(R.id.textView_created_date).apply {
            text = article.createdTimeSeconds.dateSecondsToTimeOffsetString(view.context)
        }

        //文章內容
        view.findViewById<TextView>(R.id.textView_content).apply {
            text = article.content
        }

        if (article.contentImage.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.iv_content_image).apply {
                visibility = View.GONE
            }
        } else {
            view.findViewById<ImageView>(R.id.iv_content_image).apply {
                visibility = View.VISIBLE
                GlideUtils.loadPicture(
                    itemView.context,
                    itemView.findViewById(R.id.iv_content_image),
                    article.contentImage
                )
            }
        }
    }

    /**
     * likeButtonClick and imageClick must be implemented; the other three have empty default
     * bodies, so implementers override only the ones they need.
     */
    interface OnClickListener {
        fun likeButtonClick(article: Article)
        fun imageClick(url: String)
        fun replyButtonClick(article: Article) {}
        fun authorImageClick(article: Article) {}
        fun impeachClick(articleId: Long) {}
    }
}
