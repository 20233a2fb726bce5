/*
 * Profit tab of the stock detail page, with three child pages in one container switched by a
 * TabLayout. onActivityCreated takes StockDetailViewModel from the parent fragment and creates its
 * own DividendViewModel. It then either creates and loads the three pages or picks up the ones the
 * fragment manager restored. Through TemplateFragment, bindData runs on the first resume, after
 * both view models are set. From then on it passes each current stock code to dividendViewModel,
 * until the view's disposable is cleared.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.privovio.laochien.R
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.eps.EPSFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.profit_margin.ProfitMarginFragment
import com.privovio.laochien.view.stocks.stockdetail.dividend.roe.ROEFragment
import com.privovio.laochien.viewModel.StockDetailViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import me.yokeyword.fragmentation.SupportFragment

/**
 * 獲利 tab of the stock detail: EPS, ROE and profit margin pages. The children read the stock from
 * the DividendViewModel kept here, which follows the detail page's current stock.
 */
class DividendFragment : TemplateFragment() {

    companion object {
        fun newInstance() = DividendFragment()
    }

    // One slot per tab, in tab order.
    private val mFragments = arrayOfNulls<SupportFragment>(3)
    /**
     * Set in onActivityCreated; bindData relies on it being set before the first resume.
     */
    private lateinit var stockDetailViewModel: StockDetailViewModel
    private lateinit var dividendViewModel: DividendViewModel

    override fun getLayoutResourceId(): Int = R.layout.fragment_dividend

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireParentFragment throws when this fragment is not nested in another fragment.
        stockDetailViewModel = ViewModelProvider(requireParentFragment()).get(StockDetailViewModel::class.java)
        dividendViewModel = ViewModelProvider(this).get(DividendViewModel::class.java)

        // Restored children are reused rather than added again.
        val fragment = findChildFragment(EPSFragment::class.java)
        // The EPS page stands in for all three: if it was restored, the other two are expected to
        // be restored as well.
        if (fragment == null) {
            mFragments[0] = EPSFragment.newInstance()
            mFragments[1] = ROEFragment.newInstance()
            mFragments[2] = ProfitMarginFragment.newInstance()
            // Loads all three pages into the container at once; the 0 selects mFragments[0], the
            // EPS page, as the one shown first.
            loadMultipleRootFragment(R.id.dividend_fragment_container, 0, mFragments[0], mFragments[1], mFragments[2])
        } else {
            mFragments[0] = fragment
            // A page that cannot be found leaves its slot null, and its tab then does nothing
            // because of the null check in the tab listener.
            mFragments[1] = findChildFragment(ROEFragment::class.java)
            mFragments[2] = findChildFragment(ProfitMarginFragment::class.java)
        }
    }

    override fun setViews(view: View) {}

    override fun setListeners(view: View) {
        view.findViewById<TabLayout>(R.id.dividendTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab.position indexes mFragments directly, so the tab order in the layout must
                // match EPS, ROE, profit margin.
                mFragments[tab.position]?.let { showHideFragment(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun initOthers(view: View) {}

    override fun bindData() {
        // Uses the view's disposable, so the stock subscription ends when the view is destroyed
        // and is made again on the next first resume.
        stockDetailViewModel.currentStockCodeRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dividendViewModel.setStockId(it) }
            .addTo(disposable)
    }
}
