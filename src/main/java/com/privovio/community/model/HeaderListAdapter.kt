/*
 * Connects a RecyclerView adapter to an AsyncListDiffer while keeping a fixed number of header
 * rows ahead of the list items. The differ diffs each submitted list off the main thread and
 * reports changes as list indices. A wrapping callback shifts every reported position by the
 * header count before the adapter is notified, so animations land on the right rows. Subclasses
 * render the header rows themselves and use getItem and isIndexAvailable to map row positions back
 * to list items.
 */
package com.privovio.community.model

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose first [headerOffset] rows are headers: list item i is shown at row
 * i + headerOffset, and [getItem] takes the row position.
 */
abstract class HeaderListAdapter<T, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>,
    val headerOffset: Int
) : RecyclerView.Adapter<VH>() {

    /**
     * The offset callback keeps diff notifications aligned with the rows. For example, with
     * headerOffset 1, an insert the differ reports at index 0 reaches the adapter as an insert at
     * row 1.
     */
    private val differ = AsyncListDiffer(
        OffsetListUpdateCallback(AdapterListUpdateCallback(this), headerOffset),
        AsyncDifferConfig.Builder(diffCallback).build()
    )

    /**
     * Read-only view of the list the differ last applied. It changes only once a submitted list's
     * diff has finished.
     */
    val currentList: List<T>
        get() = differ.currentList

    /**
     * A null list clears all items. The header rows remain, because they are not part of the list.
     */
    fun submitList(list: List<T>?) = differ.submitList(list)

    /**
     * Callers must pass a row at or after headerOffset. With headerOffset 1, row 0 maps to index
     * -1 and the list lookup throws.
     */
    fun getItem(position: Int): T = differ.currentList[position - headerOffset]

    /**
     * True when [position] is a row that holds a list item.
     */
    fun isIndexAvailable(position: Int): Boolean = position - headerOffset in differ.currentList.indices

    /**
     * Header rows always count, so an empty list still yields headerOffset rows.
     */
    override fun getItemCount(): Int = headerOffset + differ.currentList.size

    /**
     * Adds the offset to positions only; counts and payloads pass through unchanged.
     */
    private class OffsetListUpdateCallback(
        private val callback: ListUpdateCallback,
        private val offset: Int
    ) : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) = callback.onInserted(position + offset, count)
        override fun onRemoved(position: Int, count: Int) = callback.onRemoved(position + offset, count)
        override fun onMoved(fromPosition: Int, toPosition: Int) =
            callback.onMoved(fromPosition + offset, toPosition + offset)
        override fun onChanged(position: Int, count: Int, payload: Any?) =
            callback.onChanged(position + offset, count, payload)
    }
}
