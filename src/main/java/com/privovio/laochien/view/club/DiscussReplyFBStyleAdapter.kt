/*
 * Shows a discussion thread in a RecyclerView with two layouts: the main article at position 0 and
 * its replies at the positions after it. Every row sends its taps to one optional listener, so
 * rows bound before setListener simply do nothing until a listener is set. setArticles swaps in a
 * new reply list and redraws every row. mainArticle is fixed for the life of the adapter.
 */
package com.privovio.laochien.view.club

import android.liqi.com.library.cmoney.client.model.Article
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.utils.ClickedSpanHelper
import com.privovio.laochien.view.custom.StockChartLabel
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row 0 is the main article, the rows after it are its replies in the order given.
 */
class DiscussReplyFBStyleAdapter(
    val mainArticle: Article,
    private var articles: ArrayList<Article>
) : RecyclerView.Adapter<ReplyFBViewHolder>() {

    /**
     * Read when a click happens, not when a row is bound, so a later setListener also applies to
     * rows already on screen.
     */
    private var listener: ReplyFBViewHolder.OnClickListener? = null

    fun setListener(listener: ReplyFBViewHolder.OnClickListener) {
        this.listener = listener
    }

    fun setArticles(articles: ArrayList<Article>) {
        // The adapter keeps the list passed in and reads it on each bind.
        this.articles = articles
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_MAIN else TYPE_REPLY

    /**
     * One row more than the replies, for the main article; an empty list still shows that one row.
     */
    override fun getItemCount() = articles.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyFBViewHolder {
        val layout = if (viewType == TYPE_MAIN) R.layout.listitem_discuss_reply_article else R.layout.listitem_discuss_reply
        return ReplyFBViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ReplyFBViewHolder, position: Int) {
        val isMain = position == 0
        // Reply rows are shifted by one, so position 3 shows articles[2].
        val article = if (isMain) mainArticle else articles[position - 1]
        val view = holder.view
        if (isMain) {
            holder.setData(article)
            // Only the main article has a reply button.
            view.findViewById<ImageView>(R.id.iv_reply).setOnClickListener { listener?.replyButtonClick(article) }
            view.findViewById<StockChartLabel>(R.id.scl_stock_tag).setOnClickListener {
                // When the article has no stock info, the tap does nothing.
                article.getStockInfo()?.let { listener?.commKeyClickedSubject?.onNext(it.key) }
            }
        } else {
            holder.setReplyData(article)
        }
        // URL taps inside the content go to urlClickedSubject, and a long press on the text
        // reaches the same itemLongClick as a long press on the row.
        ClickedSpanHelper(view.findViewById<TextView>(R.id.tv_content), article.content)
            .setOnUrlClickListener { listener?.urlClickedSubject?.onNext(it) }
            .setLongClickListener { listener?.itemLongClick(article) }
            .build()
        view.setOnLongClickListener {
            listener?.itemLongClick(article)
            // Returning true consumes the long press, so no click follows it.
            true
        }
        view.findViewById<ImageView>(R.id.iv_like).setOnClickListener {
            // The second argument is true for replies and false for the main article.
            listener?.likeButtonClick(article, !isMain)
        }
        view.findViewById<ImageView>(R.id.iv_content_image).setOnClickListener {
            listener?.imageClick(article.contentImage)
        }
        // All handlers are set again on every bind, so a recycled view always points at the
        // article it now shows.
        view.findViewById<CircleImageView>(R.id.iv_profile).setOnClickListener {
            listener?.authorImageClick(article)
        }
    }

    companion object {
        private const val TYPE_MAIN = 0
        private const val TYPE_REPLY = 1
    }
}
