/*
 * Shows a detail screen for one stock at a time, stepping through a list of stock codes, with nine
 * child fragments that a tab layout switches between. Arguments read in onCreate seed a
 * StockDetailViewModel, and an activity-scoped CustomGroupOperationViewModel passes its group data
 * and code-to-name map into it. onActivityCreated either creates and loads the child fragments or
 * looks up the ones already added, so that mFragments indexes always match tab positions. bindData
 * links view model streams to the title, the price header and a loading indicator that appears
 * only after a one-second delay.
 */
package com.privovio.laochien.view.stocks.stockdetail

import android.os.Bundle
import android.os.Handler
import android.util.ArrayMap
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.R
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.service.StockDetailRepository
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.privovio.laochien.view.forum.StockForumFragment
import com.privovio.laochien.view.stocks.stockdetail.basicinfo.BasicInfoFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.DividendFragment
import com.privovio.laochien.view.stocks.stockdetail.kchart.KChartFragment
import com.privovio.laochien.view.stocks.stockdetail.large_trader_trade.LargeTraderTradeFragment
import com.privovio.laochien.view.stocks.stockdetail.month_income.MonthIncomeFragment
import com.privovio.laochien.view.stocks.stockdetail.stock_rights.StockRightsFragment
import com.privovio.laochien.view.stocks.stockdetail.trend.StockTrendFragment
import com.privovio.laochien.view.stocks.stockdetail.winner_broker.WinnerBrokerFragment
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.google.android.material.tabs.TabLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.SupportFragment

/**
 * Argument bundle keys. newInstance and onCreate write the same strings inline, so a renamed key
 * has to change in both places.
 */
private const val ARG_CURRENT_STOCK_INDEX = "ARG_CURRENT_STOCK_INDEX"
private const val ARG_STOCK_CODES = "stock_codes"
private const val ARG_SHOULD_FINISH_ACTIVITY = "shouldFinishActivity"

class StockDetailFragment : TemplateFragment() {

    companion object {
        @JvmStatic
        fun newInstance(currentIndex: Int, stockCodes: ArrayList<String>, shouldFinishActivity : Boolean = false) =
            StockDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARG_CURRENT_STOCK_INDEX", currentIndex)
                    putStringArrayList("stock_codes", stockCodes)
                    putBoolean("shouldFinishActivity", shouldFinishActivity)
                }
            }
    }

    private var currentStockCodeIndex: Int = 0
    private var stockCodes = ArrayList<String>()
    /**
     * One slot per tab. The tab position is used directly as the index, so the order here must
     * match the tab order in the layout.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(9)
    private lateinit var viewModel: StockDetailViewModel
    private lateinit var editViewModel: CustomGroupOperationViewModel
    private var shouldFinishActivity: Boolean = false
    /**
     * Holds only the pending one-second timer for showing the loading indicator, so it can be
     * cancelled on its own without touching the shared disposable.
     */
    private val delayLoadingDesposable = CompositeDisposable()

    override fun getLayoutResourceId(): Int = R.layout.fragment_stock_detail

    override fun initOthers(view: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            currentStockCodeIndex = it.getInt("ARG_CURRENT_STOCK_INDEX",0)
            stockCodes = it.getStringArrayList("stock_codes")?: arrayListOf()
            shouldFinishActivity = it.getBoolean("shouldFinishActivity")
        }

        // 化成 viewModel
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // ViewModelProviders keeps the instance across configuration changes. This factory
            // therefore runs only when no StockDetailViewModel exists yet for this fragment, and
            // later arguments do not reset its index.
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return StockDetailViewModel(currentStockCodeIndex, stockCodes) as T
            }
        }).get(StockDetailViewModel::class.java)
        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity. Each groupData emission is forwarded into the stock view model.
        editViewModel = ViewModelProvider(requireActivity()).get(CustomGroupOperationViewModel::class.java)
        observe(editViewModel.groupData) {
            viewModel.setCustomGroupData(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If a StockTrendFragment is already a child, the set was added earlier (for example
        // before recreation) and must be reused, not added again.
        val fragment = findChildFragment(StockTrendFragment::class.java)

        if (fragment == null) { //第一次加進來
            mFragments[0] = StockTrendFragment.newInstance()
            mFragments[1] = KChartFragment.newInstance()
            mFragments[2] = StockForumFragment.newInstance(Enums.Symbol.TargetType.Stock)
            mFragments[3] = LargeTraderTradeFragment.newInstance()
            mFragments[4] = StockRightsFragment.newInstance()
            mFragments[5] = WinnerBrokerFragment.newInstance()
            mFragments[6] = MonthIncomeFragment.newInstance()
            mFragments[7] = DividendFragment.newInstance()
            mFragments[8] = BasicInfoFragment.newInstance()
            // Shows position 1 (KChartFragment) and adds the rest hidden, which matches tab 1
            // being selected in setViews.
            loadMultipleRootFragment(
                R.id.fragment_container, 1,
                mFragments[0],
                mFragments[1],
                mFragments[2],
                mFragments[3],
                mFragments[4],
                mFragments[5],
                mFragments[6],
                mFragments[7],
                mFragments[8]
            )

        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[0] = fragment
            // Restored children are found by class, so each class may appear only once among the
            // children.
            mFragments[1] = findChildFragment(KChartFragment::class.java)
            mFragments[2] = findChildFragment(StockForumFragment::class.java)
            mFragments[3] = findChildFragment(LargeTraderTradeFragment::class.java)
            mFragments[4] = findChildFragment(StockRightsFragment::class.java)
            mFragments[5] = findChildFragment(WinnerBrokerFragment::class.java)
            mFragments[6] = findChildFragment(MonthIncomeFragment::class.java)
            mFragments[7] = findChildFragment(DividendFragment::class.java)
            mFragments[8] = findChildFragment(BasicInfoFragment::class.java)
        }
    }

    override fun setViews(view: View) {
        // Selects tab 1 so the tab strip matches the KChart fragment shown first.
        view.findViewById<TabLayout>(R.id.insideTabLayout).getTabAt(1)?.select()

        // Hides the arrows that would step past either end of the list.
        setNavBtnView(view)

        view.findViewById<TabLayout>(R.id.insideTabLayout).getTabAt(1)?.select()
    }

    override fun setListeners(view: View) {
        // The dialog opens only once a current stock code is known. A missing name is passed as an
        // empty name.
        view.findViewById<StockPriceTitleTextView>(R.id.stockPriceTitle)
            .setAddStockCallback {
                FlurryService.logEvent("IndividualStocks_AddCustomStock")
                viewModel.currentStockCodeRelay.value?.let { stockCode ->
                    AddEntryDialogFragment.newInstance(
                        false,
                        stockCode,
                        viewModel.stockCodeName.value ?: "",
                        0,
                        0,
                        AddDialogViewStyle()
                    ).show(childFragmentManager, "")
                }
            }
        // Shows the fragment at the tapped tab's index. showHideFragment hides the one that was
        // visible before.
        view.findViewById<TabLayout>(R.id.insideTabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: TabLayout.Tab) {
                }

                override fun onTabUnselected(p0: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    showHideFragment(mFragments[tab.position])
                }
            })
        // Registered one second later, so any tab selection made before then is not logged.
        Handler().postDelayed({
            view.findViewById<TabLayout>(R.id.insideTabLayout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(p0: TabLayout.Tab) {
                    }

                    override fun onTabUnselected(p0: TabLayout.Tab) {
                    }

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Position 5 (WinnerBrokerFragment) logs no event.
                        when(tab.position){
                            0 -> FlurryService.logEvent("IndividualStocks_Trend")//趨勢
                            1 -> FlurryService.logEvent("IndividualStocks_KLine")//KL
                            2 -> FlurryService.logEvent("IndividualStocks_Forum")//論壇
                            3 -> FlurryService.logEvent("IndividualStocks_InsiderBuyAndSell")//大股東交易
                            4 -> FlurryService.logEvent("IndividualStocks_ShareholdingStructure")//股東結構
                            6 -> FlurryService.logEvent("IndividualStocks_MonthlyRevenue")//月營收
                            7 -> FlurryService.logEvent("IndividualStocks_Profit")//配息
                            8 -> FlurryService.logEvent("IndividualStocks_BasicInformation")//基本資訊
                        }
                    }
                })
        }, 1000L)


        // The view model moves the index first, and then the arrows are refreshed from the new
        // index.
        view.findViewById<ImageButton>(R.id.bt_nav_left).setOnClickListener {
            viewModel.previousStock()
            setNavBtnView(view)
        }
        view.findViewById<ImageButton>(R.id.bt_nav_right).setOnClickListener {
            viewModel.nextStock()
            setNavBtnView(view)
        }
        view.findViewById<ImageButton>(R.id.bt_back).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Both arrows are made visible first, then hidden at the ends. With three codes at index 2,
     * only the right arrow hides. With one code, both hide. With an empty list, size - 1 is -1, so
     * only the left arrow hides.
     */
    fun setNavBtnView(view: View) {
        view.findViewById<ImageButton>(R.id.bt_nav_right).visibility = View.VISIBLE
        view.findViewById<ImageButton>(R.id.bt_nav_left).visibility = View.VISIBLE

        if (viewModel.currentStockCodeIndex == this@StockDetailFragment.stockCodes.size - 1) {
            view.findViewById<ImageButton>(R.id.bt_nav_right).visibility = View.GONE
        }
        if (viewModel.currentStockCodeIndex == 0) {
            view.findViewById<ImageButton>(R.id.bt_nav_left).visibility = View.GONE
        }
    }

    /**
     * The timer result is delivered on the main thread because startLoading touches the UI. The
     * subscription goes into delayLoadingDesposable so a later false can cancel it.
     */
    private fun startObserveDelayLoading(){
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startLoading()
            }
            .addTo(delayLoadingDesposable)
    }

    override fun bindData() {
        viewModel.isLoading
            .subscribe {
                // true only schedules the indicator, and false cancels any pending timer before
                // stopping. A load that ends within one second therefore never shows the
                // indicator. Each true adds its own timer.
                if(it){
                    startObserveDelayLoading()
                }
                else{
                    delayLoadingDesposable.clear()
                    stopLoading()
                }
            }
            .addTo(disposable)

        observe(viewModel.stockCodeName) {
            // view!! assumes these callbacks only run while the view exists.
            view!!.findViewById<TextView>(R.id.tv_current_stock).text = it
        }

        // Each main state pushes the price, change title, change state and group membership into
        // the header together.
        viewModel.relayMainState
            .subscribe {
                view!!.findViewById<StockPriceTitleTextView>(R.id.stockPriceTitle)
                    .updatePrice(it.price, it.ratioUpDownTitle, it.ratioUpDownState, it.isInStockGroup)
            }
            .addTo(disposable)

        observe(viewModel.stockInfo) {
            view!!.findViewById<TextView>(R.id.name).text = it.category
        }
        // Only the map's values are used. Each value pair supplies code (first) and name (second),
        // and a repeated code keeps the last name seen.
        editViewModel.keyNameMap.observe(viewLifecycleOwner, { nameMap ->
            val map = ArrayMap<String, String>()
            for (item in nameMap.values) {
                val stockCode = item.first
                val stockName = item.second
                map[stockCode] = stockName
            }
            viewModel.setStockCodeNameMap(map)
        })
    }

    /**
     * Returning true consumes the back event in both branches.
     */
    override fun onBackPressedSupport(): Boolean {
        if (shouldFinishActivity) {
            activity?.finish()
        } else {
            pop()
        }
        return true
    }

    /**
     * Clearing the timer here stops startLoading from running after the view is gone. The
     * repository cache is also dropped whenever this view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        StockDetailRepository.clearCached()
        delayLoadingDesposable.clear()
    }
}
