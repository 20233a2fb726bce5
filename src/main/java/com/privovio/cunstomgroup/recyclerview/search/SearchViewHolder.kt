/*
 * Binds one search-result or history entry to a RecyclerView row, choosing which set of view ids
 * to fill and color from the Status subtype. onBindContent sets the row click and the add-control
 * click, and both forward the entry to IClickSearchEntry. It then calls setStyle, which applies
 * colors from the matching cell style of SearchViewStyle and shows or hides the add icon and its
 * touch area according to isShowAddButton. If status is neither History nor Search, only the row
 * click listener is set and nothing is filled or styled.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

class SearchViewHolder(
    view: View,
    private val clickListener: IClickSearchEntry,
    private val isShowAddButton: Boolean
) : RecyclerView.ViewHolder(view) {

    /**
     * @param position for if need manage cell different.
     * @param status to fill which cell style.
     * @param entry data to fill.
     * @param styleSetting cell color.
     */
    fun onBindContent(position: Int, status: Status, entry: SearchEntry, styleSetting: SearchViewStyle) {
        // Listeners are reassigned on every bind, so a recycled row reports the entry it now
        // shows, not one bound earlier.
        itemView.setOnClickListener {
            // The row click passes name before key, while onImageClick below passes key before
            // name, so the argument order differs between the two callbacks.
            clickListener.onClick(entry.name, entry.key, entry.marketType)
        }
        setStyle(status, styleSetting)

        if (status is Status.History) {
            itemView.findViewById<TextView>(R.id.history_entry_name_textView).text = entry.name
            itemView.findViewById<TextView>(R.id.history_entry_key_textView).text = entry.key
            // The add action listens on a separate touch view rather than the icon. The status is
            // forwarded along with the entry fields.
            itemView.findViewById<View>(R.id.history_add_stock_touch_view).setOnClickListener {
                clickListener.onImageClick(status, entry.key, entry.name, entry.marketType)
            }
        } else if (status is Status.Search) {
            itemView.findViewById<TextView>(R.id.search_entry_key_textView).text = entry.key
            itemView.findViewById<TextView>(R.id.search_entry_name_textView).text = entry.name
            // Same as the history branch, but on the search-specific touch view id.
            itemView.findViewById<View>(R.id.add_stock_touch_view).setOnClickListener {
                clickListener.onImageClick(status, entry.key, entry.name, entry.marketType)
            }
        }
    }

    /**
     * The style fields are color resource ids. Each is resolved through ContextCompat.getColor
     * against the row's context before it is applied.
     */
    private fun setStyle(status: Status, styleSetting: SearchViewStyle) {
        if (status is Status.History) {

            itemView.findViewById<TextView>(R.id.history_entry_name_textView).apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.historyCellStyle.stockNameTextColor
                    )
                )
            }
            itemView.findViewById<TextView>(R.id.history_entry_key_textView).apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.historyCellStyle.stockKeyTextColor
                    )
                )
            }
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    styleSetting.historyCellStyle.backgroundColor
                )
            )
            itemView.findViewById<ImageView>(R.id.history_add_stock_imageView).apply {
                // ColorStateList.valueOf builds a single-color list, so the icon gets the same
                // tint in every view state.
                imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.historyCellStyle.addStockIconColor
                    )
                )
            }

            // GONE removes the icon from layout entirely, so it takes no space when
            // isShowAddButton is false.
            itemView.findViewById<ImageView>(R.id.history_add_stock_imageView).apply {
                visibility = if (isShowAddButton) View.VISIBLE else View.GONE
            }

            // A GONE touch view receives no clicks, so the listener set in onBindContent stays
            // attached but cannot fire while the button is hidden.
            itemView.findViewById<View>(R.id.history_add_stock_touch_view).apply {
                visibility = if (isShowAddButton) View.VISIBLE else View.GONE
            }

        } else if (status is Status.Search) {
            // Mirrors the history branch, using searchResultCellStyle and the search-specific view
            // ids.
            itemView.findViewById<TextView>(R.id.search_entry_name_textView).apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.searchResultCellStyle.stockNameTextColor
                    )
                )
            }
            itemView.findViewById<TextView>(R.id.search_entry_key_textView).apply {
                setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.searchResultCellStyle.stockKeyTextColor
                    )
                )
            }
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    styleSetting.searchResultCellStyle.backgroundColor
                )
            )
            itemView.findViewById<ImageView>(R.id.add_stock_imageView).apply {
                imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        itemView.context,
                        styleSetting.searchResultCellStyle.addStockIconColor
                    )
                )
            }

            itemView.findViewById<ImageView>(R.id.add_stock_imageView).apply {
                visibility = if (isShowAddButton) View.VISIBLE else View.GONE
            }

            // isShowAddButton is fixed per holder, so every row this holder binds shows or hides
            // the add control the same way, whatever the entry.
            itemView.findViewById<View>(R.id.add_stock_touch_view).apply {
                visibility = if (isShowAddButton) View.VISIBLE else View.GONE
            }

        }
    }
}
