/*
 * RecyclerView adapter that shows forum articles as rows. The forumType fixed at construction
 * picks the row layout in onCreateViewHolder and decides whether bind fills the stock info view.
 * onBindViewHolder reads the article at the position, fills the row through ViewHolder.bind, then
 * sets click handlers that pass that article, or for the content image its URL, to the listener.
 */
package com.privovio.laochien.view.forum

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.dateSecondsToTimeOffsetString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.utils.GlideUtils
import com.privovio.laochien.utils.getResColor
import kotlinx.android.synthetic.main.listitem_forum.view.*
import unnamed.observing

class ForumAdapter(
    data: ArrayList<Article>,
    private val listener: OnClickListener,
    val forumType: ForumType = ForumType.NORMAL
) : RecyclerView.Adapter<ForumAdapter.ViewHolder>() {

    /**
     * NORMAL inflates listitem_forum and fills stock info, while STOCK inflates
     * listitem_stock_forum and skips the stock info step.
     */
    enum class ForumType {
        NORMAL, STOCK
    }

    // Replacing the list refreshes the whole adapter.
    var articles: ArrayList<Article> by observing(data) {
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun itemClick(article: Article)
        fun likeButtonClick(article: Article)
        fun replyButtonClick(article: Article)
        fun authorImageClick(article: Article)
        fun imageClick(url: String)
    }

    override fun getItemCount() = articles.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * A null article leaves the row unchanged. Holders are reused, so each counter and image
         * sets its visibility in both branches to clear what an earlier article left.
         */
        fun bind(data: Article?) {
            data?.let { d ->
                d.createdTimeSeconds.let {
                    GlideUtils.loadPicture(
                        itemView.context,
                        itemView.iv_author_image,
                        d.avatar
                    )
                    itemView.tv_author_name.text = d.poster

                    // it is createdTimeSeconds from the enclosing let, shown as an offset from
                    // now.
                    itemView.tv_time.text = it.dateSecondsToTimeOffsetString(itemView.context)

                    // With no replies the count is made INVISIBLE rather than GONE, so it keeps
                    // its space and the row layout stays the same.
                    if (d.replyCount == 0) {
                        itemView.tv_reply.visibility = View.INVISIBLE
                        itemView.iv_reply.setImageResource(R.drawable.icon_reply)
                    } else {
                        itemView.tv_reply.visibility = View.VISIBLE
                        itemView.tv_reply.text = d.replyCount.toString()
                        itemView.tv_reply.setTextColor(getResColor(R.color.yellow_ffd98a))
                        itemView.iv_reply.setImageResource(R.drawable.icon_reply_selected)
                    }

                    if (d.likeCount == 0) {
                        itemView.tv_like.visibility = View.INVISIBLE
                    } else {
                        itemView.tv_like.visibility = View.VISIBLE
                        // Integer division truncates, so 1999 likes shows "1k" and 12500 shows
                        // "12k". Counts from 1 to 999 are shown as they are.
                        if (d.likeCount >= 1000) {
                            itemView.tv_like.text = "${d.likeCount / 1000}k"
                        } else {
                            itemView.tv_like.text = "${d.likeCount}"
                        }
                    }

                    // The liked state sets the thumb icon and the count color even when the count
                    // itself is hidden.
                    if (d.isLiked) {
                        itemView.iv_like.setImageResource(R.drawable.icon_thumb_selected)
                        itemView.tv_like.setTextColor(getResColor(R.color.yellow_ffd98a))
                    } else {
                        itemView.iv_like.setImageResource(R.drawable.icon_thumb_unselect)
                        itemView.tv_like.setTextColor(getResColor(R.color.gray_9f9f9f))
                    }

                    // A null or empty image URL hides the content image with GONE. Otherwise the
                    // image is loaded first and then made visible.
                    if (d.contentImage.isNullOrEmpty()) {
                        itemView.iv_content_image.visibility = View.GONE
                    } else {
                        GlideUtils.loadPicture(
                            itemView.context,
                            itemView.iv_content_image,
                            d.contentImage
                        )
                        itemView.iv_content_image.visibility = View.VISIBLE
                    }

                    if (forumType == ForumType.NORMAL) {
                        itemView.stockInfo.setStockInfo(d.stockInfos)
                    }

                    itemView.tv_content.text = d.content
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View

        // The layout depends only on forumType, and viewType is ignored. Passing false lets
        // RecyclerView attach the row itself.
        if (forumType == ForumType.NORMAL) {
            view = layoutInflater.inflate(
                R.layout.listitem_forum,
                parent,
                false
            )
        } else {
            view = layoutInflater.inflate(
                R.layout.listitem_stock_forum,
                parent,
                false
            )
        }

        return ViewHolder(view)
    }

    /**
     * Listeners are set again on each bind. Each lambda captures the article for this position, so
     * a reused holder reports its current article and not the previous one.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = articles[position]

        holder.bind(data)

        holder.itemView.setOnClickListener {
            listener.itemClick(data)
        }

        holder.itemView.iv_like.setOnClickListener {
            listener.likeButtonClick(data)
        }

        holder.itemView.iv_reply.setOnClickListener {
            listener.replyButtonClick(data)
        }

        holder.itemView.iv_content_image.setOnClickListener {
            // Only the image URL is passed here, unlike the other callbacks, which receive the
            // whole article.
            listener.imageClick(data.contentImage)
        }

        holder.itemView.iv_author_image.setOnClickListener {
            listener.authorImageClick(data)
        }
    }
}
