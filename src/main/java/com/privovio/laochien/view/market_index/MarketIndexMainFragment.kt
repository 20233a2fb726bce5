/*
 * Shows a market index screen where an outer tab chooses between TAIEX and the OTC index, and an
 * inner tab switches among a trend chart, a day or week K-line chart and a stock forum. The index
 * type arrives as an enum ordinal in the arguments and is pushed into the view model. The view
 * model's relays drive the loading indicator and the price title. onActivityCreated runs in a
 * fixed order: view model, initial tab, bindings, listeners, then it creates or recovers the three
 * child fragments. A second inner-tab listener, added after a short post, logs Flurry events.
 */
package com.privovio.laochien.view.market_index

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.privovio.laochien.R
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.Enums
import com.privovio.laochien.view.BaseFragment
import com.privovio.laochien.view.custom.StockPriceTitleTextView
import com.privovio.laochien.view.forum.StockForumFragment
import com.privovio.laochien.viewModel.MarketIndexMainViewModel
import com.google.android.material.tabs.TabLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import me.yokeyword.fragmentation.SupportFragment

/**
 * Bundle key for whether back navigation finishes the hosting activity instead of popping this
 * fragment.
 */
private const val ARG_SHOULD_FINISH_ACTIVITY = "shouldFinishActivity"

class MarketIndexMainFragment : BaseFragment() {

    companion object {

        const val MarketIndexTypeKey = "indexType"

        /**
         * The enum is stored as its ordinal, so indexType must map it back. shouldFinishActivity
         * defaults to false, which means back pops the fragment.
         */
        fun newInstance(type: MarketIndexMainViewModel.IndexType, shouldFinishActivity: Boolean = false): MarketIndexMainFragment {
            return MarketIndexMainFragment().apply {
                arguments = Bundle().apply {
                    putInt(MarketIndexTypeKey, type.ordinal)
                    putBoolean(ARG_SHOULD_FINISH_ACTIVITY, shouldFinishActivity)
                }
            }
        }
    }

    private lateinit var viewModel: MarketIndexMainViewModel
    private var shouldFinishActivity = false
    /**
     * Slot 0 is the trend chart, 1 the K-line chart and 2 the forum. The inner tabs map four
     * positions onto these three slots, with positions 1 and 2 sharing slot 1. Every slot stays
     * null until onActivityCreated fills it.
     */
    val mFragments = arrayOfNulls<SupportFragment>(3)
    /**
     * Holds the view model subscriptions made in bindData. It is cleared in onDestroyView, so they
     * live only as long as the view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Missing arguments give a null order, which matches no ordinal. That case, like an ordinal
     * with no matching value, falls back to TAIEX.
     */
    private val indexType by lazy {
        val order = arguments?.getInt(MarketIndexTypeKey)
        val targetType = MarketIndexMainViewModel.IndexType.values().firstOrNull { order == it.ordinal }
        targetType ?: MarketIndexMainViewModel.IndexType.TAIEX

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the flag keeps its false default.
        arguments?.let {
            shouldFinishActivity = it.getBoolean(ARG_SHOULD_FINISH_ACTIVITY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_market_index_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance is
        // returned while the fragment's ViewModelStore lives.
        viewModel = ViewModelProviders.of(this).get(MarketIndexMainViewModel::class.java)
        viewModel.indexType = indexType
        // setView runs before setListener, so its initial tab selection fires no listener. It
        // therefore calls neither changeIndexType nor setStockForum, whose forum slot is still
        // null at this point.
        setView()
        bindData()
        setListener()


        // If the trend child already exists, the fragment manager restored the children, and
        // reusing them avoids adding duplicates. Otherwise all three are added, with index 0
        // (trend) as the one shown.
        if (findChildFragment(MarketIndexTrendFragment::class.java) == null) {
            mFragments[0] = MarketIndexTrendFragment.newInstance()
            mFragments[1] = MarketIndexKLineFragment.newInstance()
            mFragments[2] = StockForumFragment.newInstance()
            loadMultipleRootFragment(R.id.fragment_container, 0, mFragments[0], mFragments[1], mFragments[2])
        } else {
            mFragments[0] = findChildFragment(MarketIndexTrendFragment::class.java)
            mFragments[1] = findChildFragment(MarketIndexKLineFragment::class.java)
            mFragments[2] = findChildFragment(StockForumFragment::class.java)
        }
    }

    private fun setView() {
        // TAIEX selects outer tab 0 and any other type tab 1, matching the mapping in the outer
        // listener.
        if (indexType == MarketIndexMainViewModel.IndexType.TAIEX) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
        } else {
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()
        }
    }

    private fun bindData() {
        // There is no observeOn here, so startLoading and stopLoading run on whatever thread the
        // relay emits on, unlike the price subscription below.
        viewModel.relayIsLoading
            .subscribe {
                if (it) {
                    startLoading()
                } else {
                    stopLoading()
                }
            }
            .addTo(disposables)

        viewModel.relayMainState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each main state emission rewrites the title with its price, up/down text and
                // up/down state.
                requireView().findViewById<StockPriceTitleTextView>(R.id.stockPriceTitle).updatePrice(it.price,
                    it.ratioUpDownTitle,
                    it.ratioUpDownState)
            }
            .addTo(disposables)
    }

    private fun setListener() {
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                when (tab.position) {
                    0 -> {
                        viewModel.changeIndexType(MarketIndexMainViewModel.IndexType.TAIEX)
                    }
                    1 -> {
                        viewModel.changeIndexType(MarketIndexMainViewModel.IndexType.OTC_INDEX)
                    }
                }
                // Called after changeIndexType, because setStockForum chooses the forum code from
                // relayMarketIndexType.
                setStockForum()

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })


        requireView().findViewById<TabLayout>(R.id.insideTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                // Positions 1 and 2 show the same K-line fragment and differ only in the chart
                // type pushed to relayChartType. Position 3 shows the forum and points it at the
                // current index.
                when (tab.position) {
                    0 -> {
                        showHideFragment(mFragments[0])
                    }
                    1 -> {
                        showHideFragment(mFragments[1])
                        viewModel.relayChartType.accept(Enums.KChartType.DAY)
                    }
                    2 -> {
                        showHideFragment(mFragments[1])
                        viewModel.relayChartType.accept(Enums.KChartType.WEEK)
                    }
                    3 -> {
                        showHideFragment(mFragments[2])
                        setStockForum()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })


        // for flurry 埋點
        Handler().postDelayed({
            // Posted with a 1 ms delay, this listener is added after the one above and runs second
            // for each selection. It uses view? because the view may be gone by then. Each event
            // name depends on relayMarketIndexType: TAIEX gives the weighted-index name, and any
            // other value, null included, gives the OTC name.
            view?.findViewById<TabLayout>(R.id.insideTabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab ?: return
                    when (tab.position) {
                        0 -> {
                            showHideFragment(mFragments[0])
                            if (viewModel.relayMarketIndexType.value == MarketIndexMainViewModel.IndexType.TAIEX) {
                                FlurryService.logEvent("Market_WeightedIndex_Trend")
                            } else {
                                FlurryService.logEvent("Market_OTCIndex_Trend")
                            }
                        }
                        1 -> {
                            if (viewModel.relayMarketIndexType.value == MarketIndexMainViewModel.IndexType.TAIEX) {
                                FlurryService.logEvent("Market_WeightedIndex_DayK")
                            } else {
                                FlurryService.logEvent("Market_OTCIndex_DayK")
                            }
                        }
                        2 -> {
                            if (viewModel.relayMarketIndexType.value == MarketIndexMainViewModel.IndexType.TAIEX) {
                                FlurryService.logEvent("Market_WeightedIndex_WeekK")
                            } else {
                                FlurryService.logEvent("Market_OTCIndex_WeekK")
                            }
                        }
                        3 -> {
                            if (viewModel.relayMarketIndexType.value == MarketIndexMainViewModel.IndexType.TAIEX) {
                                FlurryService.logEvent("Market_WeightedIndex_Forum")
                            } else {
                                FlurryService.logEvent("Market_OTCIndex_Forum")
                            }
                        }
                    }
                }


                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
        }, 1)


        // back button
        requireView().findViewById<ImageView>(R.id.imageButton_back).setOnClickListener {
            // Goes through the activity's back handling rather than popping this fragment
            // directly.
            activity?.onBackPressed()
        }
    }

    private fun setStockForum() {
        // TAIEX picks TAIEX_CODE, and any other or null value picks OTC_INDEX_CODE. The cast needs
        // slot 2 to hold a StockForumFragment, so this must only run after onActivityCreated has
        // filled the slots.
        val stockID = if (viewModel.relayMarketIndexType.value == MarketIndexMainViewModel.IndexType.TAIEX) Constant.TAIEX_CODE else Constant.OTC_INDEX_CODE
        (mFragments[2] as StockForumFragment).viewModel.stockIDBehaviorRelay.accept(stockID)
    }

    /**
     * Returns true in both branches, so the back press is always reported as handled here.
     */
    override fun onBackPressedSupport(): Boolean {
        if (shouldFinishActivity) {
            activity?.finish()
        } else {
            pop()
        }
        return true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Forwards visibility to the view model, paired with onInVisible below.
        viewModel.onVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        viewModel.onInVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable, so the next onActivityCreated can
        // bind again if the view is recreated.
        disposables.clear()
    }
}
