/*
 * Spaces grid cells evenly. Each column's share of the gap is split between its left and right
 * offsets, and every row except the first gets a top gap.
 */
package com.privovio.community.page.photo

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An even gap between the [spanCount] columns and between the rows of the photo grid.
 */
class PhotosDividerItemDecoration(context: Context, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    /**
     * The gap in dp is converted to pixels and truncated, so on a density of 2.75 it becomes 5
     * pixels.
     */
    private val space = (GAP_DP * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position gets no offsets set here.
        if (position == RecyclerView.NO_POSITION) return
        // Worked numbers with space 6 and 3 columns: column 0 gets left 0, right 4; column 1 gets
        // left 2, right 2; column 2 gets left 4, right 0. Each gap between neighbours is 6, and
        // every cell loses 4 pixels of width.
        val column = position % spanCount
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        // Positions below spanCount fill the first row, which has no top gap.
        if (position >= spanCount) outRect.top = space
    }

    companion object {
        private const val GAP_DP = 2
    }
}
