/*
 * A horizontal bar whose tabs each take an equal share of the width. Each tab's click calls select
 * with the index the tab got when it was added. select keeps selectedPosition and the tabs'
 * selected flags in step, then reports either a reselect or a select followed by an unselect.
 * Setting currentItem goes through a click, so the listener hears those changes too.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Row of [BottomBarTab]s; one tab is selected at a time and the listener hears every change.
 */
class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val tabs = ArrayList<BottomBarTab>()
    private var listener: OnTabSelectedListener? = null
    /**
     * Starts at 0, so the first tab added is drawn as selected.
     */
    private var selectedPosition = 0

    /** Setting it acts as a tap on that tab. */
    var currentItem: Int
        get() = selectedPosition
        set(value) {
            // Indices outside the added tabs are ignored.
            if (value in tabs.indices) tabs[value].performClick()
        }

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        // The index is the number of tabs added so far, so the third tab gets 2.
        val position = tabs.size
        tab.setOnClickListener { select(position) }
        tab.isSelected = position == currentItem
        tabs.add(tab)
        // A width of 0 with weight 1 splits the bar evenly between the tabs.
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(onTabSelectedListener: OnTabSelectedListener) {
        listener = onTabSelectedListener
    }

    private fun select(position: Int) {
        val prePosition = currentItem
        if (position == prePosition) {
            listener?.onTabReselected(position)
            return
        }
        // Only tab clicks reach this code, so at least one tab exists and prePosition is a valid
        // index.
        tabs[prePosition].isSelected = false
        tabs[position].isSelected = true
        selectedPosition = position
        listener?.onTabSelected(position, prePosition)
        // Tapping tab 2 while tab 0 is selected calls onTabSelected(2, 0) and then
        // onTabUnselected(0).
        listener?.onTabUnselected(prePosition)
    }
}
