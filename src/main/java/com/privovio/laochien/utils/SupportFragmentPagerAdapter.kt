/*
 * Serves a list of SupportFragments to a ViewPager, with the page count taken from fragmentGroup.
 */
package com.privovio.laochien.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import me.yokeyword.fragmentation.SupportFragment

class SupportFragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    var fragmentGroup: List<SupportFragment> = emptyList()
    var customTitle: List<String> = emptyList()

    override fun getItem(position: Int): Fragment {
        return fragmentGroup[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // With no custom titles the base title is used; otherwise a position past the end of
        // customTitle gets an empty title.
        return if (customTitle.isEmpty()) {
            super.getPageTitle(position)
        } else {
            customTitle.getOrNull(position) ?: ""
        }
    }

    override fun getCount(): Int {
        return fragmentGroup.size
    }
}
