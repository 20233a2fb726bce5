/*
 * Adds spacing, dividers and an end-of-list callback to a RecyclerView by attaching item
 * decorations and scroll listeners. Each call adds another one and does not replace earlier ones.
 * The spacing decorations compute offsets for each item from its adapter position at layout time.
 * The scroll helper asks a Linear or Grid layout manager for the last visible position.
 */
package android.liqi.com.library.extension

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * item與item之間的垂直距離
 */
fun RecyclerView.addVerticalSpacing(height: Int) {
    val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item except the last gets the bottom gap, so no space trails the list. Without
            // an adapter, no offset is set.
            if (null != parent.adapter && parent.getChildAdapterPosition(view) != parent.adapter!!.itemCount - 1)
                outRect.bottom = height
        }
    }
    addItemDecoration(itemDecoration)
}

/**
 * item與item之間的分隔線
 */
fun RecyclerView.addVerticalDivider(context: Context, drawable: Drawable, orientation: Int) {
    val itemDecoration = DividerItemDecoration(context, orientation).apply {
        setDrawable(drawable)
    }
    addItemDecoration(itemDecoration)
}

/**
 * 增加Grid模式item與item垂直水平方向間距
 * headerNum: 扣除掉幾個非List Item(如header item)
 */
fun RecyclerView.addGridSpacing(spanCount: Int, spacing: Int, includeEdge: Boolean, headerNum: Int) {
    val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Positions are shifted by headerNum so that columns count from the first list item.
            // With headerNum 1 and spanCount 3, adapter position 4 becomes position 3, which is
            // column 0.
            val position = parent.getChildAdapterPosition(view) - headerNum
            if (position >= 0) {
                val column = position % spanCount
                if (includeEdge) {
                    // Edge mode gives the outer edges the full spacing and keeps inner gaps equal.
                    // With spacing 30 and spanCount 3, the left/right offsets per column are
                    // 30/10, 20/20 and 10/30, so each inner gap sums to 30.
                    outRect.left = spacing - column * spacing / spanCount
                    outRect.right = (column + 1) * spacing / spanCount
                    if (position < spanCount) outRect.top = spacing
                    outRect.bottom = spacing
                } else {
                    // Without edges, the outer sides get 0 and inner gaps still sum to spacing:
                    // spacing 30 and spanCount 3 give 0/20, 10/10 and 20/0. Only rows after the
                    // first get a top gap.
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                    if (position >= spanCount) outRect.top = spacing
                }
            } else {
                // Header items get no spacing.
                outRect.left = 0
                outRect.right = 0
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
    addItemDecoration(itemDecoration)
}

fun RecyclerView.addScrollToEndListener(buffer: Int, listener: () -> Unit) {
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager
            if (!layoutManager.isSupportedManager()) return
            val lastVisibleItem = layoutManager!!.getLastVisibleItem()
            if (lastVisibleItem == -1) return
            // The callback fires on each scroll event while the last visible position is within
            // buffer of itemCount, so it can run many times. With itemCount 20 and buffer 3, it
            // fires once position 17 is visible.
            if (layoutManager.itemCount - lastVisibleItem <= buffer) listener()
        }
    }
    addOnScrollListener(scrollListener)
}

private fun RecyclerView.LayoutManager?.isSupportedManager(): Boolean {
    return this is LinearLayoutManager || this is GridLayoutManager
}

private fun RecyclerView.LayoutManager.getLastVisibleItem(): Int {
    // A result of -1 stops the listener. findLastVisibleItemPosition also returns -1 when no item
    // is visible.
    return when (this) {
        is LinearLayoutManager -> {
            findLastVisibleItemPosition()
        }
        is GridLayoutManager -> {
            findLastVisibleItemPosition()
        }
        else -> -1
    }
}
