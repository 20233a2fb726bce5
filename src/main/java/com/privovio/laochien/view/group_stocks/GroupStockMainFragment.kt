/*
 * Shows the user's custom stock groups as one tab row, and a second tab row that switches among
 * three child fragments: analysis, large trader and business revenue. The activity-scoped
 * editViewModel supplies the groups, and bindData turns them into tabs. Selecting a group tab
 * pushes that group's stock list into chooseStockViewModel.groupStockIds and toggles the
 * empty-group label. The forum button later reads that value back. onActivityCreated assigns both
 * lateinit view models and sets up the child fragments, so bindData and any fired listener can
 * only work after it has run.
 */
package com.privovio.laochien.view.group_stocks

import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.CustomGroupIntentHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.forum.GroupStocksForumFragment
import com.privovio.laochien.view.stocks.analysis.LaochienAnalysisFragment
import com.privovio.laochien.view.stocks.business.BusinessRevenueFragment
import com.privovio.laochien.view.stocks.large_trader.LargeTraderRevealFragment
import com.privovio.laochien.viewModel.ChooseStockMainViewModel
import com.google.android.material.tabs.TabLayout
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.fragment_groupstock_main.view.*

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class GroupStockMainFragment : TemplateFragment() {
    /**
     * Scoped to this fragment and built by the custom factory in onActivityCreated with the
     * GROUP_STOCK type.
     */
    lateinit var chooseStockViewModel: ChooseStockMainViewModel
    /**
     * Obtained from the hosting activity, so fragments in the same activity share this instance
     * and its groupData.
     */
    private lateinit var editViewModel: CustomGroupOperationViewModel

    /**
     * Slot order matches group_stock_tabLayout positions: 0 analysis, 1 large trader, 2 business
     * revenue. When restored from existing children, slots 1 and 2 hold whatever findChildFragment
     * returns.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(3)

    companion object {
        fun newInstance(): GroupStockMainFragment {

            return GroupStockMainFragment()
        }
    }

    override fun getLayoutResourceId() = R.layout.fragment_groupstock_main

    override fun initOthers(view: View) {
    }

    /**
     * Pro users start on tab 1, the same index onActivityCreated shows first.
     */
    override fun setViews(view: View) {
        if (UserService.getInstance().authState.isPro()) {
            view.group_stock_tabLayout.getTabAt(1)?.select()
        }
    }

    override fun setListeners(view: View) {
        view.ll_add_stock.setOnClickListener {
            FlurryService.logEvent("CustomGroupPage_AddCustomStockEmpty")
            startSearchPage()
        }
        view.ll_edit_stock.setOnClickListener {
            startEditPage()
        }
        view.tabLayout_group_name.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // The tag is the CustomGroupData attached in bindData. A group with 0 stocks, or a tab
            // with no such tag, shows the empty label and emits true. A group with 5 stocks hides
            // the label, emits false and publishes a fresh ArrayList copy of the ids.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val list = (tab?.tag as? CustomGroupData)?.stockList
                if (list != null) {
                    list.size
                    chooseStockViewModel.groupStockIds.onNext(ArrayList(list))
                }
                requireView().findViewById<LinearLayout>(R.id.label_group_empty_main).visibility =
                    if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
                // Reads back the visibility set just above, so this flag always agrees with the
                // empty label.
                chooseStockViewModel.groupEditViewIsVisible.onNext(requireView().findViewById<LinearLayout>(R.id.label_group_empty_main).visibility == View.VISIBLE)
            }
        })
        view.navigation.rightButtonClickListener = View.OnClickListener {
            FlurryService.logEvent("CustomGroupPage_AddCustomStock")
            startSearchPage()
        }
        view.navigation.leftButtonClickListener = View.OnClickListener {
            startEditPage()
        }
        view.btn_chat.setOnClickListener {
            FlurryService.logEvent("CustomGroupPage_CustomStockForum")
            // Falls back to an empty list when no group has been selected yet and groupStockIds
            // has no value.
            startWithoutTabs(
                GroupStocksForumFragment.newInstance(
                    chooseStockViewModel.groupStockIds.value ?: ArrayList()
                )
            )
        }

        // Treats the clicked string as a Firebase dynamic link. Every path of success or failure
        // ends with stopLoading, so the spinner started here is always cleared.
        view.marqueeAnnouncement.clickListener = {
            startLoading()
            FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(Uri.parse(it))
                .addOnSuccessListener { pendingDynamicLinkData:PendingDynamicLinkData? ->
                    if(pendingDynamicLinkData != null) {
                        // A missing link, or one DynamicLinkRouter cannot map, stops loading and
                        // returns early, so neither App subject receives anything.
                        val link = pendingDynamicLinkData.link ?: run {
                            stopLoading()
                            return@addOnSuccessListener
                        }
                        val router = DynamicLinkRouter.fromDeepLinkUri(link) ?: run {
                            stopLoading()
                            return@addOnSuccessListener
                        }
                        App.dynamicLinkRouter.onNext(router)
                    }else {
                        // No dynamic-link data means the string is not a dynamic link, so it is
                        // forwarded unchanged as a redirect URL.
                        App.redirectURLSubject.onNext(it)
                    }
                    stopLoading()
                }
                .addOnFailureListener {
                    stopLoading()
                }
        }
        view.group_stock_tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) { }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position indexes mFragments directly, so tab order must stay in step
                // with slot order. Each of positions 0 to 2 logs its own event name.
                tab?.position?.let {
                    showHideFragment(mFragments[it])
                    when (it) {
                        0 -> {
                            FlurryService.logEvent("CustomGroupPage_BasicInformation")
                        }
                        1 -> {
                            FlurryService.logEvent("CustomGroupPage_Insider")
                        }
                        2 -> {
                            FlurryService.logEvent("CustomGroupPage_ChipAnalysis")
                        }
                    }
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A factory is needed because ChooseStockMainViewModel takes a ChooseStockType argument.
        // This one ignores modelClass and always builds the GROUP_STOCK variant.
        chooseStockViewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                    return ChooseStockMainViewModel(ChooseStockType.GROUP_STOCK) as T
                }
            })
                .get(ChooseStockMainViewModel::class.java)
        editViewModel = ViewModelProvider(requireActivity()).get(
            CustomGroupOperationViewModel::class.java
        )

        // An existing LaochienAnalysisFragment means the children are already attached, for
        // example after state restore. They are reused instead of loaded again, which avoids
        // duplicate fragments in the container.
        val laoChienAnalysisFragment = findChildFragment(LaochienAnalysisFragment::class.java)
        if (laoChienAnalysisFragment == null) {
            mFragments[0] = LaochienAnalysisFragment.newInstance(true)
            mFragments[1] = LargeTraderRevealFragment.newInstance(true)
            mFragments[2] = BusinessRevenueFragment.newInstance(true)
            // Pro gives index 1 (large trader) and everyone else gets 0. This mirrors the tab
            // preselected in setViews.
            var index = if (UserService.getInstance().authState.isPro()) 1 else 0
            // All three fragments go into fragment_container, and only the one at index is shown.
            loadMultipleRootFragment(R.id.fragment_container, index,
                mFragments[0] as ISupportFragment, mFragments[1] as ISupportFragment, mFragments[2] as ISupportFragment)
        } else {
            mFragments[0] = laoChienAnalysisFragment
            mFragments[1] = findChildFragment(LargeTraderRevealFragment::class.java)
            mFragments[2] = findChildFragment(BusinessRevenueFragment::class.java)
        }
        bind()
    }

    private fun bind() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the edit flow returns with the update code, the shared group data is refreshed
        // from cache.
        if (requestCode == CustomGroupIntentHelper.ARG_CUSTOM_GROUP_UPDATE) {
            editViewModel.refreshUIFromCache()
        }
    }

    fun startSearchPage() {
        CustomGroupIntentHelper.startSearchActivity(this, 0)
    }

    fun startEditPage() {
        FlurryService.logEvent("CustomGroupPage_EditCustomStock")
        CustomGroupIntentHelper.startCustomGroupEditActivity(this, 0)
    }

    override fun bindData() {
        // The subscription joins disposable, so it is released along with the fragment's other Rx
        // subscriptions.
        chooseStockViewModel.isLoading().subscribe {
            if(it) startLoading()
            else stopLoading()
        }.addTo(disposable)
        // Each emission rebuilds the group tabs and tries to keep the previous selection by
        // position. Example: with tab 2 selected and the list shrinking to 2 groups, getTabAt(2)
        // is null and nothing is reselected explicitly. Adding the first tab to an empty TabLayout
        // selects it, which fires onTabSelected for group 0.
        observe(editViewModel.groupData) { groups: List<CustomGroupData> ->
            val index = requireView().tabLayout_group_name.selectedTabPosition
            requireView().tabLayout_group_name.removeAllTabs()
            groups.toList().forEach {
                requireView().tabLayout_group_name.newTab().also { tab ->
                    tab.text = it.docName
                    tab.tag = it
                    requireView().tabLayout_group_name.addTab(tab)
                }
            }
            requireView().tabLayout_group_name.getTabAt(index)?.select()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Visibility changes are forwarded so the view model can react to the page being shown.
        chooseStockViewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Matches onSupportVisible, telling the view model the page is hidden.
        chooseStockViewModel.onInVisible()
    }
}
