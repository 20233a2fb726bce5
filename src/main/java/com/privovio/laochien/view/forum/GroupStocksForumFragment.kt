/*
 * Group-stock variant of the forum list, built for a set of stock ids supplied through its
 * arguments. It reuses all of the base list, tab and paging logic and swaps in its own layout.
 * After the base class creates the view model, it tags clicks with its own origin, draws thin
 * dividers between the category tabs, scopes the view model to GROUP_STOCK with the stored ids,
 * and wires the toolbar back button to pop this fragment.
 */
package com.privovio.laochien.view.forum

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.custom.ToolBar
import com.privovio.laochien.viewModel.ForumViewModel
import com.google.android.material.tabs.TabLayout

/**
 * 個股論壇 在 GroupStock 進入
 */

class GroupStocksForumFragment : ForumBaseFragment() {
    override fun getLayoutResourceId(): Int = R.layout.fragment_group_stocks_forum

    companion object {
        /**
         * The ids travel in the arguments Bundle, so they are still available when the fragment is
         * recreated.
         */
        fun newInstance(stockIds: ArrayList<String>): GroupStocksForumFragment =
            GroupStocksForumFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(stockIdsKey, stockIds)
                }
            }

        private const val stockIdsKey = "stockIDKey"
    }

    /**
     * Read once on first access; missing arguments give an empty list, while requireArguments
     * throws if no Bundle was set.
     */
    private val stockIds by lazy { requireArguments().getStringArrayList(stockIdsKey) ?: arrayListOf() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Must run first because the base call assigns viewModel, which setGrupStockIds uses.
        super.onActivityCreated(savedInstanceState)
        from = "GroupStocksForumFragment"
        bindStock()
        setView()
        setGrupStockIds(ForumViewModel.Tab.GROUP_STOCK, stockIds)
        setListener()
    }

    private fun bindStock() {
    }

    private fun setView() {
        //分割線
        val tabStrip = view!!.findViewById<TabLayout>(R.id.tabLayout_forum_category).getChildAt(0)
        if(tabStrip is LinearLayout) {
            val linearLayout:LinearLayout = tabStrip
            linearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val drawable = GradientDrawable()
            drawable.setColor(getResColor(R.color.gray_979797))
            // 2×1 pixel gray drawable, shown only between tabs, with 10 pixels of divider padding.
            drawable.setSize(2, 1)
            linearLayout.dividerPadding = 10
            linearLayout.dividerDrawable = drawable
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    private fun setListener(){
        view!!.findViewById<ToolBar>(R.id.toolBar).findViewById<ImageButton>(R.id.back_button).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }
}
