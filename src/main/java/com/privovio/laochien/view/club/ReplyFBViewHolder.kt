/*
 * Binds an Article to one RecyclerView row by looking up each child view by id on every call and
 * setting its image, text, colour and visibility. setData fills a post row: avatar, optional stock
 * tag, content image, like count and reply count. setReplyData fills a reply row that uses a
 * different like-count view id and shows no stock tag or reply count. Images load through Glide
 * with placeholders. The nested OnClickListener declares the callbacks and subjects a host
 * supplies for row interactions.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.dateSecondsToTimeOffsetString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.custom.StockChartLabel
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.subjects.PublishSubject

class ReplyFBViewHolder(val view: View) :
    RecyclerView.ViewHolder(view) {
    fun setData(article: Article) {
        Glide.with(view)
            .load(article.avatar)
            .centerCrop()
            .placeholder(R.drawable.icon_avatar)
            .into(view.findViewById<CircleImageView>(R.id.iv_profile))

        // Stock info
        if (article.getStockInfo() == null) {
            view.findViewById<StockChartLabel>(R.id.scl_stock_tag).visibility = View.GONE
        } else {
            // A null key or name hides the stock tag; the fields below are still set.
            val stockKey = article.getStockInfo()?.key
            val stockName = article.getStockInfo()?.name
            if (stockKey == null || stockName == null) {
                view.findViewById<StockChartLabel>(R.id.scl_stock_tag).visibility = View.GONE
            } else {
                view.findViewById<StockChartLabel>(R.id.scl_stock_tag).setStock(
                    stockKey,
                    stockName
                )
            }
        }


        view.findViewById<TextView>(R.id.tv_name).text = article.poster
        // Converts the created time, given in seconds, to an offset string using the view's
        // context.
        view.findViewById<TextView>(R.id.tv_created_date).text = article.createdTimeSeconds.dateSecondsToTimeOffsetString(
            view.context
        )
        view.findViewById<TextView>(R.id.tv_content).text = article.content
        view.findViewById<TextView>(R.id.tv_like_count).text = article.likeCount.toString()
        // A liked article gets the highlight colour and the clicked icon, and the icon is disabled
        // once liked.
        view.findViewById<TextView>(R.id.tv_like_count).setTextColor(
            if (article.isLiked)
                getResColor(R.color.yellow_ffd98a) else getResColor(
                R.color
                    .gray_83
            )
        )
        view.findViewById<ImageView>(R.id.iv_like).setImageResource(
            if (article.isLiked) R.drawable
                .ic_zanshape_clicked
            else R.drawable
                .ic_zanshape
        )
        view.findViewById<ImageView>(R.id.iv_like).isEnabled = !article.isLiked
        // INVISIBLE rather than GONE keeps the count's space in the layout; zero and negative
        // counts are both hidden.
        if (article.likeCount <= 0) {
            view.findViewById<TextView>(R.id.tv_like_count).visibility = View.INVISIBLE
        } else {
            view.findViewById<TextView>(R.id.tv_like_count).visibility = View.VISIBLE
        }

        // An empty image URL hides the image. Both branches set visibility because rows are reused
        // for other articles.
        if (article.contentImage.isEmpty()) {
            view.findViewById<ImageView>(R.id.iv_content_image).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.iv_content_image).visibility = View.VISIBLE
            Glide.with(view).load(article.contentImage)
                .fitCenter()
                .placeholder(R.drawable.ic_preview)
                .into(view.findViewById<ImageView>(R.id.iv_content_image))
        }

        view.findViewById<TextView>(R.id.tv_reply_count).text = article.replyCount.toString()
        // The count and icon switch to the highlight colour and solid shape only when there is at
        // least one reply.
        view.findViewById<TextView>(R.id.tv_reply_count).setTextColor(if (article.replyCount > 0) getResColor(
            R.color.yellow_ffd98a
        ) else getResColor(R.color.gray_83))
        view.findViewById<ImageView>(R.id.iv_reply).setImageResource(
            if (article.replyCount > 0) R.drawable
                .ic_replyshape_solid
            else R.drawable
                .ic_replyshape
        )
    }

    /**
     * Compared with setData, this method writes to tv_likeCount, blanks the text instead of hiding
     * the view, loads the image without fitCenter, and leaves the like icon enabled.
     */
    fun setReplyData(article: Article) {
        Glide.with(view)
            .load(article.avatar)
            .centerCrop()
            .placeholder(R.drawable.icon_avatar)
            .into(view.findViewById<CircleImageView>(R.id.iv_profile))

        view.findViewById<TextView>(R.id.tv_name).text = article.poster
        view.findViewById<TextView>(R.id.tv_created_date).text = article.createdTimeSeconds.dateSecondsToTimeOffsetString(
            view.context
        )
        view.findViewById<TextView>(R.id.tv_content).text = article.content

        if (article.contentImage.isEmpty()) {
            view.findViewById<ImageView>(R.id.iv_content_image).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.iv_content_image).visibility = View.VISIBLE
            Glide.with(view).load(article.contentImage)
                .placeholder(R.drawable.ic_preview)
                .into(view.findViewById<ImageView>(R.id.iv_content_image))
        }

        view.findViewById<ImageView>(R.id.iv_like).setImageResource(
            if (article.isLiked) R.drawable.ic_zanshape_clicked
            else R.drawable.ic_zanshape
        )

        view.findViewById<TextView>(R.id.tv_likeCount).setTextColor(
            if (article.isLiked) getResColor(R.color.yellow_ffd98a) else getResColor(R.color.gray_83)
        )

        // A count of zero or below shows an empty string while the view itself stays visible.
        if (article.likeCount <= 0) {
            view.findViewById<TextView>(R.id.tv_likeCount).text = ""
        } else {
            view.findViewById<TextView>(R.id.tv_likeCount).text = article.likeCount.toString()
        }
    }

    /**
     * Implementers must supply both PublishSubject properties and the bodies of likeButtonClick
     * and imageClick. The other callbacks do nothing unless overridden.
     */
    interface OnClickListener {

        val urlClickedSubject: PublishSubject<String>

        val commKeyClickedSubject: PublishSubject<String>

        fun authorImageClick(article: Article) {}

        fun itemLongClick(article: Article) {}

        /**
         * isClickFromReplier is false when a caller omits it.
         */
        fun likeButtonClick(
            article: Article,
            isClickFromReplier: Boolean = false
        )

        fun replyButtonClick(article: Article) {}

        fun imageClick(url: String)

        fun impeachClick(articleId: Long) {}

    }
}
