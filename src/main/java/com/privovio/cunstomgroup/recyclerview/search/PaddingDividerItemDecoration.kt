/*
 * Draws a divider drawable after each visible RecyclerView child, below it for VERTICAL and to its
 * right otherwise, and reserves the matching space in getItemOffsets. The two extra paddings
 * shorten the line: for VERTICAL they inset its left and right ends beyond the list's own padding,
 * otherwise they trim its top and bottom. The setters only change fields, so they take effect on
 * the next layout and draw pass.
 */
package com.privovio.cunstomgroup.recyclerview.search

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider under each row (or right of it, for HORIZONTAL), inset by the paddings.
 */
class PaddingDividerItemDecoration(
    context: Context,
    @DrawableRes drawableRes: Int,
    private val orientation: Int
) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = ContextCompat.getDrawable(context, drawableRes)
    private var paddingLeft = 0
    private var paddingRight = 0

    fun setDrawable(drawable: Drawable) {
        divider = drawable
    }

    fun setPaddingLeft(px: Int) {
        paddingLeft = px
    }

    fun setPaddingRight(px: Int) {
        paddingRight = px
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no drawable the child gets no extra space; a negative intrinsic size, which a
        // drawable without one reports as -1, becomes 0.
        val size = divider ?: return outRect.setEmpty()
        if (orientation == DividerItemDecoration.VERTICAL) {
            outRect.set(0, 0, 0, size.intrinsicHeight.coerceAtLeast(0))
        } else {
            outRect.set(0, 0, size.intrinsicWidth.coerceAtLeast(0), 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            if (orientation == DividerItemDecoration.VERTICAL) {
                // Example: a child whose bottom is 200 with a 2 px divider draws from y 200 to
                // 202, inside the 2 px offset reserved below that child.
                val top = child.bottom
                drawable.setBounds(
                    parent.paddingLeft + paddingLeft, top,
                    parent.width - parent.paddingRight - paddingRight,
                    top + drawable.intrinsicHeight.coerceAtLeast(0)
                )
            } else {
                val left = child.right
                drawable.setBounds(
                    left, child.top + paddingLeft,
                    left + drawable.intrinsicWidth.coerceAtLeast(0), child.bottom - paddingRight
                )
            }
            drawable.draw(canvas)
        }
    }
}
