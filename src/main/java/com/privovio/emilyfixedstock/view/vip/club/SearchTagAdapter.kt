/*
 * Shows SearchResultItem entries as id/name rows in a RecyclerView, in either search-result mode
 * or history mode, and reports taps through three PublishSubjects that callers subscribe to.
 * submit replaces the list: when the mode is unchanged it diffs old against new by targetId and
 * sends fine-grained updates, and when the mode flips it refreshes every row. The mode flag is
 * read during binding, so submit sets it before any rebind happens.
 */
package com.privovio.emilyfixedstock.view.vip.club

import android.liqi.com.library.cmoney.client.service.requests.SearchResultItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R

import io.reactivex.subjects.PublishSubject

class SearchTagAdapter : RecyclerView.Adapter<SearchTagAdapter.ViewHolder>() {
    private var data: List<SearchResultItem> = emptyList()
    val subjectClickedSearchItem = PublishSubject.create<SearchResultItem>()
    val subjectClickedHistoryItem = PublishSubject.create<SearchResultItem>()
    val subjectClearHistoryItem = PublishSubject.create<SearchResultItem>()
    /**
     * Selects how rows bind (clear icon and click subject); only submit changes it.
     */
    private var mIsHistory = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.listitem_search_stock_tag, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Listeners are reassigned on every bind because holders are recycled between modes; each
     * lambda captures the model for this position at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = data[position]
        holder.bind(model)
        if (mIsHistory) {
            holder.imageViewClear.visibility = View.VISIBLE
            holder.itemView.setOnClickListener {
                subjectClickedHistoryItem.onNext(model)
            }
            holder.imageViewClear.setOnClickListener {
                subjectClearHistoryItem.onNext(model)
            }
        } else {
            // In search mode the clear icon is GONE, so any listener left from an earlier history
            // bind can't be tapped.
            holder.imageViewClear.visibility = View.GONE
            holder.itemView.setOnClickListener {
                subjectClickedSearchItem.onNext(model)
            }
        }
    }

    fun submit(newData: List<SearchResultItem>, isHistory: Boolean = false) {
        // The diff runs against the old data before it is replaced, then is dispatched; e.g. old
        // [A,B] and new [B,C] by targetId yields remove A, keep B, insert C.
        if (this.mIsHistory == isHistory) {
            val diffResult = DiffUtil.calculateDiff(
                    DiffCallback(data, newData)
            )
            data = newData
            diffResult.dispatchUpdatesTo(this)
        } else {
            data = newData
            mIsHistory = isHistory
            notifyDataSetChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! fails at holder creation if the inflated layout has no imageView_clear.
         */
        val imageViewClear = view.findViewById<ImageView>(R.id.imageView_clear)!!
        fun bind(model: SearchResultItem) {
            itemView.findViewById<TextView>(R.id.tv_id).text = model.targetId
            itemView.findViewById<TextView>(R.id.tv_name).text = model.targetName
        }
    }

    class DiffCallback(private val oldData:List<SearchResultItem>, private val newData:List<SearchResultItem>) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldData[oldItemPosition].targetId == newData[newItemPosition].targetId
        }

        override fun getOldListSize(): Int = oldData.size

        override fun getNewListSize(): Int = newData.size

        /**
         * Returns true for every pair, so a row whose targetId matches across submits is not
         * rebound even if its targetName differs.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }
    }
}
