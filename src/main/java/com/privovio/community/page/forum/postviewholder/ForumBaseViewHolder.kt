package com.privovio.community.page.forum.postviewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of every card in the forum list and the post detail.
 */
abstract class ForumBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected fun View.show() {
        visibility = View.VISIBLE
    }

    protected fun View.hide() {
        visibility = View.GONE
    }
}
