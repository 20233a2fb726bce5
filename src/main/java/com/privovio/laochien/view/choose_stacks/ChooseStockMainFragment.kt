/*
 * Hosts three child pages in one container under a tab bar and wires the header controls (filters,
 * search, index switch button, notices, marquee announcement) to page navigation.
 * onActivityCreated builds or recovers the children, and the tab listener later shows the child
 * whose mFragments index equals the selected tab position. bindData starts a 4-second ticker and
 * live index and badge updates. The onSupportVisible and onSupportInvisible callbacks tell the
 * view model when the page is shown and hidden. Rx subscriptions are added to the base class's
 * disposable.
 */
package com.privovio.laochien.view.choose_stacks

import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider

import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.App
import com.privovio.laochien.R
import com.privovio.laochien.extension.isPro
import com.privovio.laochien.extension.setAllOnClickListener
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.model.DynamicLinkRouter
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.service.NotifyBadgeManager
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.ConditionFilterHelper
import com.privovio.laochien.utils.CustomGroupIntentHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.FiltersTextView
import com.privovio.laochien.view.custom.MarqueeAnnouncement
import com.privovio.laochien.view.custom.TWIndexAutoSwitchButton
import com.privovio.laochien.view.market_index.MarketIndexMainFragment
import com.privovio.laochien.view.notice.NoticeFragment
import com.privovio.laochien.view.stocks.analysis.LaochienAnalysisFragment
import com.privovio.laochien.view.stocks.business.BusinessRevenueFragment
import com.privovio.laochien.view.stocks.filter.ConditionsFilterFragment
import com.privovio.laochien.view.stocks.large_trader.LargeTraderRevealFragment
import com.privovio.laochien.viewModel.ChooseStockMainViewModel
import com.privovio.laochien.viewModel.MarketIndexMainViewModel
import com.google.android.material.tabs.TabLayout
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class ChooseStockMainFragment : TemplateFragment() {
    override fun getLayoutResourceId(): Int = R.layout.fragment_choose_stock_main

    /**
     * Holds the children in tab order: 0 analysis, 1 large trader, 2 business revenue.
     * onTabSelected indexes this array by tab position, so its order must match the tabs in the
     * layout.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(3)

    lateinit var viewModel: ChooseStockMainViewModel

    private lateinit var editViewModel: CustomGroupOperationViewModel


    companion object {
        fun newInstance() = ChooseStockMainFragment()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Built with its constructor, not through ViewModelProvider, so each run of
        // onActivityCreated creates a fresh instance.
        viewModel = ChooseStockMainViewModel(ChooseStockType.CHOOSE)
        // Scoped to the activity, so the instance is shared with other fragments of that activity.
        // onActivityResult refreshes it after a group edit.
        editViewModel = ViewModelProvider(requireActivity()).get(CustomGroupOperationViewModel::class.java)

        // Finding an existing analysis child means the children were restored by the fragment
        // manager. In that case they are only looked up again, not loaded a second time.
        val fragment = findChildFragment(LaochienAnalysisFragment::class.java)

        if (fragment == null) {
            mFragments[0] = LaochienAnalysisFragment.newInstance()
            mFragments[1] = LargeTraderRevealFragment.newInstance()
            mFragments[2] = BusinessRevenueFragment.newInstance()

            // Pro users start on index 1 (large trader) and everyone else on 0. setViews selects
            // tab 1 under the same condition, so the highlighted tab and the shown child agree.
            val position = if(UserService.instance.authState.isPro()) 1 else 0

            // Adds all three children to fragment_container and shows only the one at position.
            loadMultipleRootFragment(
                R.id.fragment_container, position,
                mFragments[0] as ISupportFragment,
                mFragments[1] as ISupportFragment,
                mFragments[2] as ISupportFragment
            )
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[0] = fragment
            mFragments[1] = findChildFragment(LargeTraderRevealFragment::class.java)
            mFragments[2] = findChildFragment(BusinessRevenueFragment::class.java)
        }

        // Maps the loading flag to the base class's start and stop loading indicator.
        viewModel.isLoading.subscribe {
            if(it)
                startLoading()
            else
                stopLoading()
        }.addTo(disposable)
    }

    override fun setViews(view: View) {
        // Mirrors the start position chosen in onActivityCreated.
        if(UserService.instance.authState.isPro()){
            view.findViewById<TabLayout>(R.id.choose_stock_tabLayout).getTabAt(1)?.select()
        }
    }

    override fun setListeners(view: View) {
        // The filter group and the filter icon open the same conditions page but log different
        // event names.
        view.findViewById<Group>(R.id.group_filter).setAllOnClickListener {
            FlurryService.logEvent("OptionalStockPage_Filter")
            startWithoutTabs(ConditionsFilterFragment.newInstance())
        }

        view.findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            FlurryService.logEvent("MainPage_Filter")
            startWithoutTabs(ConditionsFilterFragment.newInstance())
        }

        view.findViewById<ImageView>(R.id.search).setOnClickListener {
            FlurryService.logEvent("MainPage_SearchStock")
            CustomGroupIntentHelper.startSearchActivity(this, 0)
        }

        // Each index click opens the market index page for its own index type, and both log the
        // same event.
        view.findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).setListener(object : TWIndexAutoSwitchButton.OnIndexClickListener{
            override fun onTWA00Click() {
                startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.TAIEX))
                FlurryService.logEvent("MainPage_Market")
            }

            override fun onTWC00Click() {
                startWithoutTabs(MarketIndexMainFragment.newInstance(MarketIndexMainViewModel.IndexType.OTC_INDEX))
                FlurryService.logEvent("MainPage_Market")
            }

        })


        view.findViewById<ImageView>(R.id.iv_notice).setOnClickListener {
            FlurryService.logEvent("MainPage_Notice")
            startWithoutTabs(NoticeFragment.newInstance())
        }

        // The announcement string is parsed as a dynamic link, and the loading indicator stays up
        // until it resolves. On failure the handler only stops loading.
        view.findViewById<MarqueeAnnouncement>(R.id.marqueeAnnouncement).clickListener = {
            startLoading()
            val dynamicLink = Uri.parse(it)
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(dynamicLink)
                .addOnSuccessListener { pendingDynamicLinkData ->
                    stopLoading()
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        // A missing deep link, or one DynamicLinkRouter cannot map, ends the
                        // handler silently.
                        val deepLink = pendingDynamicLinkData.link ?: return@addOnSuccessListener

                        val destination = DynamicLinkRouter.fromDeepLinkUri(deepLink) ?: return@addOnSuccessListener

                        App.dynamicLinkRouter.onNext(destination)
                    } else {
                        // Here it is the clicked announcement string, not the link data, so the
                        // raw string is forwarded as a redirect.
                        App.redirectURLSubject.onNext(it)
                    }
                }
                .addOnFailureListener {
                    stopLoading()
                }
        }


        view.findViewById<TabLayout>(R.id.choose_stock_tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // The cast needs a non-null entry at that position.
                    showHideFragment(mFragments[it.position] as ISupportFragment)
                    // Positions outside 0 to 2 switch the child but log nothing.
                    when(it.position){
                        0 ->{
                            FlurryService.logEvent("OptionalStockPage_BasicInformation")
                        }
                        1 ->{
                            FlurryService.logEvent("OptionalStockPage_Insider")
                        }
                        2 ->{
                            FlurryService.logEvent("OptionalStockPage_ChipAnalysis")
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

        })
    }

    override fun bindData() {
        // Emits every 4 seconds, dropping ticks while the fragment is not visible. interval emits
        // off the main thread, so observeOn is needed before touching the view.
        Observable.interval(4, TimeUnit.SECONDS).filter{this.isVisible}.observeOn(AndroidSchedulers.mainThread()).subscribe {
            requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).tick()
        }.addTo(disposable)


        // Observed with the fragment as owner, so updates stop when the fragment is destroyed.
        viewModel.twa00Change.observe(this){
            requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWA00IndexChange(it)
        }
        viewModel.twc00Change.observe(this){
            requireView().findViewById<TWIndexAutoSwitchButton>(R.id.bt_tw_index).updateTWC00IndexChange(it)
        }

        // Shows the red dot only while the badge flag is true; otherwise it is GONE and takes no
        // space.
        NotifyBadgeManager.instance.isBadgeVisible.subscribe {
            requireView().findViewById<ImageView>(R.id.iv_red_dot).visibility = if(it) View.VISIBLE else View.GONE
        }.addTo(disposable)
    }

    override fun initOthers(view: View) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /** 群組編輯 */
        if (requestCode == CustomGroupIntentHelper.ARG_CUSTOM_GROUP_UPDATE){
            editViewModel.refreshUIFromCache()
            return
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The filter text is refreshed each time the page becomes visible, so conditions changed
        // on the filter page show on return.
        viewModel.onVisible()
        viewModel.startPollingMarketIndex()
        requireView().findViewById<FiltersTextView>(R.id.filter_contents).setFliters(ConditionFilterHelper.instance.conditions)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Only onInVisible is called here; no call pairs with startPollingMarketIndex.
        viewModel.onInVisible()
    }
}
