/*
 * A Parcelable set of colour resources applied to a Material TabLayout: text colour by selection,
 * the indicator colour, and a background colour shown only on the selected tab.
 */
package com.privovio.cunstomgroup.stylesetting

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TabLayoutStyle(
    @ColorRes val tabTextSelected: Int = R.color.red_2f180b,
    @ColorRes val tabIndicator: Int = R.color.white,
    @ColorRes val tabBackgroundSelected: Int = R.color.yellow_ffd22c,
    @ColorRes val tabUnSelected: Int = R.color.white
) : Parcelable {

    /**
     * Unselected tabs show their text in [tabUnSelected].
     */
    fun appendStyleToView(tabLayout: TabLayout) {
        val context = tabLayout.context
        // The selected state set comes first because the empty set matches every state and would
        // otherwise win.
        tabLayout.tabTextColors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
            intArrayOf(
                ContextCompat.getColor(context, tabTextSelected),
                ContextCompat.getColor(context, tabUnSelected)
            )
        )
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, tabIndicator))
        for (index in 0 until tabLayout.tabCount) {
            // Only tabs that exist now are styled, so this must run after the tabs are added; each
            // tab gets its own drawable because one drawable holds a single state, and with no
            // other state listed, unselected tabs draw no background.
            tabLayout.getTabAt(index)?.view?.background = StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    ColorDrawable(ContextCompat.getColor(context, tabBackgroundSelected))
                )
            }
        }
    }
}
