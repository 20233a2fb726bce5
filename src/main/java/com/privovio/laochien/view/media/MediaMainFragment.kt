/*
 * Shows two child tabs in one container, a blog tab and a video tab, and displays only the one
 * whose tab is selected. On first creation both children are loaded with the blog tab visible.
 * When a blog child already exists, the existing children are reused. Each tab selection also logs
 * a sub-tab event whose index matches the tab position.
 */
package com.privovio.laochien.view.media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privovio.laochien.R
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.view.BaseFragment
import com.google.android.material.tabs.TabLayout
import me.yokeyword.fragmentation.SupportFragment

class MediaMainFragment : BaseFragment() {
    companion object {
        fun newInstance() = MediaMainFragment()
    }

    /**
     * Slot 0 holds the blog tab and slot 1 the video tab, matching tab positions; filled in
     * onCreateView before any tab listener can fire.
     */
    private val mFragments: Array<SupportFragment?> = arrayOfNulls(2)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_media_main, container, false)

        // An existing BlogTabFragment child means the children were already added, so the existing
        // instances are reused instead of new ones being loaded into the container.
        val preActivitySearchBlogFragment = findChildFragment(BlogTabFragment::class.java)
        if (preActivitySearchBlogFragment == null) {
            mFragments[0] = BlogTabFragment.newInstance()
            mFragments[1] = VideoTabFragment.newInstance()

            // Adds both children to fragment_container and shows the one at index 0, the blog tab,
            // while the other starts hidden.
            loadMultipleRootFragment(R.id.fragment_container, 0, *mFragments)
        } else {
            mFragments[0] = preActivitySearchBlogFragment
            mFragments[1] = findChildFragment(VideoTabFragment::class.java)
        }

        setTabs(contentView)

        return contentView
    }

    private fun setTabs(contentView: View) {
        val tabLayout = contentView.findViewById<TabLayout>(R.id.tabLayout_media_category)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            // tab.position indexes both mFragments and VipSubTab.values(), so tab order must match
            // both; any position beyond 1 would overrun the two-slot array.
            override fun onTabSelected(tab: TabLayout.Tab) {
                showHideFragment(mFragments[tab.position])

                FlurryService.logVipSubTab(FlurryService.VipSubTab.values()[tab.position])
            }
        })
    }
}
