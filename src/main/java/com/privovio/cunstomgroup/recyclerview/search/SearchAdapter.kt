/*
 * Shows a caller-owned mutable list of SearchEntry, with one Status shared by all rows that picks
 * the history or the result layout. onHistory and onResultChange replace the list's contents and
 * the mode together and then redraw everything, so history rows and result rows never appear
 * mixed.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

/**
 * Shows history rows after [onHistory] and result rows after [onResultChange].
 */
class SearchAdapter(
    private val entries: MutableList<SearchEntry>,
    private val clickListener: IClickSearchEntry,
    private val styleSetting: SearchViewStyle,
    private val isShowAddButton: Boolean
) : RecyclerView.Adapter<SearchViewHolder>() {

    /**
     * Starts as Search, so an adapter filled only through the constructor list shows result rows.
     */
    private var status: Status = Status.Search

    fun onResultChange(list: List<SearchEntry>) = replace(Status.Search, list)

    fun onHistory(list: List<SearchEntry>) = replace(Status.History, list)

    private fun replace(newStatus: Status, list: List<SearchEntry>) {
        status = newStatus
        entries.clear()
        entries.addAll(list)
        // A full refresh is used because both the items and the view type of every row may have
        // changed.
        notifyDataSetChanged()
    }

    /**
     * Every position gets the same type, taken from the current status.
     */
    override fun getItemViewType(position: Int): Int = if (status is Status.History) HISTORY else SEARCH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val layout = if (viewType == HISTORY) {
            R.layout.custom_group_kit_item_search_history
        } else {
            R.layout.custom_group_kit_item_search_result
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return SearchViewHolder(view, clickListener, isShowAddButton)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.onBindContent(position, status, entries[position], styleSetting)
    }

    override fun getItemCount(): Int = entries.size

    companion object {
        private const val HISTORY = 1
        private const val SEARCH = 2
    }
}
