package com.privovio.community.page.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * One tab page per [Page].
 */
internal class CommunityFragmentPagerAdapter(
    private val fragment: CommunityMainFragment,
    private val pages: List<Page>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position].fragment

    /**
     * The page fragment shown at [position], if it has been created.
     */
    fun getItem(position: Int): Fragment? =
        fragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}")
}
