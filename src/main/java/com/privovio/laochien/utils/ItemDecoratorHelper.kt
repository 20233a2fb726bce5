/*
 * Adds a vertical list divider to a RecyclerView, drawn with a chosen drawable or the default
 * divider resource.
 */
package com.privovio.laochien.utils

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R

class ItemDecoratorHelper {

    fun addDefaultStyle(recyclerView: RecyclerView, @DrawableRes drawableRes: Int = R.drawable.drawable_list_divider) {
        val itemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its theme's default divider.
        ContextCompat.getDrawable(recyclerView.context, drawableRes)?.let {d ->
            itemDecoration.setDrawable(d)
        }
        recyclerView.addItemDecoration(itemDecoration)
    }
}
