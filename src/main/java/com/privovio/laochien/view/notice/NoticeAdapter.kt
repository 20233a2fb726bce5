/*
 * Shows notice articles as list rows, each with a title built from the article's stock name, the
 * article content and a relative time made from its creation seconds. The fragment that owns the
 * adapter hands in the starting list and a click listener, and later swaps in whole new lists
 * through articles.
 */
package com.privovio.laochien.view.notice

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.extension.dateSecondsToTimeOffsetString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R

import kotlinx.android.synthetic.main.listitem_notice.view.*

import unnamed.observing

class NoticeAdapter(data: ArrayList<Article>, private val listener: OnClickListener) :
        RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {
    /**
     * Assigning a new list runs notifyDataSetChanged through observing, so every row redraws; only
     * assignment is observed here.
     */
    var articles: ArrayList<Article> by observing(data) { notifyDataSetChanged() }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: Article?) {
            data?.apply {
                // When getStockInfo() or its name is null, an empty string is put into the fixed
                // sentence.
                view.title.text = "小明 在${getStockInfo()?.name ?: ""} 討論區 發了最新文章囉！趕緊來看看！"
                view.content.text = data.content
                view.time.text = createdTimeSeconds.dateSecondsToTimeOffsetString(itemView.context)
            }
        }
    }

    interface OnClickListener {
        fun itemClick(articleInfo: Article)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_notice, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    /**
     * The click listener is set again on every bind and captures the item bound at that moment, so
     * a reused holder always reports its current article.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = articles[position]
        holder.apply {
            bind(item)
            itemView.setOnClickListener {
                listener.itemClick(item)
            }
        }
    }
}
