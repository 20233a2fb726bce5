/*
 * One tab: a vertical, centred layout with an icon above a title. Selecting the tab sets the title
 * to one of two fixed colours. The view's selected state is also passed down to both children, so
 * a state-list icon follows it.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * One tab of [BottomBar]: icon over title; the icon's selector and the title colour follow the
 * selected state.
 */
class BottomBarTab(context: Context, @DrawableRes icon: Int, title: CharSequence) : LinearLayout(context) {

    private val iconView = ImageView(context)
    /**
     * Both children are declared before the init block, so they already exist when init calls the
     * overridden setSelected.
     */
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        iconView.setImageDrawable(ContextCompat.getDrawable(context, icon))
        titleView.text = title
        // Sized in sp, so the title scales with the user's font size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        addView(iconView)
        addView(titleView)
        // Goes through the override below, so the title gets its unselected colour at once.
        isSelected = false
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Runs on every call, including calls from BottomBar.select.
        titleView.setTextColor(if (selected) Color.parseColor("#FFD22C") else Color.parseColor("#8B8B8B"))
    }
}
