/*
 * Shows a reply thread in a RecyclerView with two layouts: the main article at position 0 and its
 * replies after it. The main row has like and reply buttons, and its stock info is hidden when
 * forumType is STOCK. Every row sends image and author taps to one optional listener. setArticles
 * redraws the whole list, and setMainArticle redraws only row 0.
 */
package com.privovio.laochien.view.forum.reply

import android.liqi.com.library.cmoney.client.model.Article
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.view.custom.StockInfoView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row 0 is the main article, the rows after it are its replies in the order given.
 */
class ReplyArticleAdapter(
    private var mainArticle: Article,
    private var articles: ArrayList<Article>,
    private val forumType: ForumType = ForumType.NORMAL
) : RecyclerView.Adapter<ReplysViewHolder>() {

    /**
     * STOCK lists already belong to one stock, so their main article shows no stock tags.
     */
    enum class ForumType {
        /**
         * NORMAL is the constructor default.
         */
        NORMAL, STOCK
    }

    private var listener: ReplysViewHolder.OnClickListener? = null

    /**
     * Read at click time, so a listener set later also reaches rows already bound.
     */
    fun setListener(listener: ReplysViewHolder.OnClickListener) {
        this.listener = listener
    }

    fun setArticles(articles: ArrayList<Article>) {
        this.articles = articles
        notifyDataSetChanged()
    }

    fun setMainArticle(article: Article) {
        mainArticle = article
        // Only row 0 is rebound; the reply rows keep what they show.
        notifyItemChanged(0)
    }

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_MAIN else TYPE_REPLY

    /**
     * One row more than the replies, for the main article; with no replies there is one row.
     */
    override fun getItemCount() = articles.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplysViewHolder {
        val layout = if (viewType == TYPE_MAIN) R.layout.listitem_reply_article else R.layout.listitem_reply
        return ReplysViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ReplysViewHolder, position: Int) {
        // Reply rows are shifted by one, so position 1 shows articles[0].
        val article = if (position == 0) mainArticle else articles[position - 1]
        val view = holder.view
        if (position == 0) {
            holder.setData(article)
            // Set on every bind, so a recycled main row never keeps a visibility from an earlier
            // bind.
            view.findViewById<StockInfoView>(R.id.stockInfo).visibility =
                if (forumType == ForumType.NORMAL) View.VISIBLE else View.GONE
            // Like and reply buttons are wired only on the main row; reply rows get only image and
            // author taps.
            view.findViewById<ImageView>(R.id.imageView_like).setOnClickListener { listener?.likeButtonClick(article) }
            view.findViewById<ImageView>(R.id.imageView_reply).setOnClickListener { listener?.replyButtonClick(article) }
        } else {
            holder.setReplyData(article)
        }
        // Passes the article's contentImage on as it is.
        view.findViewById<ImageView>(R.id.iv_content_image).setOnClickListener {
            listener?.imageClick(article.contentImage)
        }
        // Handlers are set again on every bind, so a recycled view points at its current article.
        view.findViewById<CircleImageView>(R.id.imageView_profile).setOnClickListener {
            listener?.authorImageClick(article)
        }
    }

    companion object {
        private const val TYPE_MAIN = 0
        private const val TYPE_REPLY = 1
    }
}
