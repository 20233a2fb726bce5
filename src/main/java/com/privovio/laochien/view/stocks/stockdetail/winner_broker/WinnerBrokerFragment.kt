/*
 * Shows the ranked broker list for the stock open in the parent screen, for a period the user
 * picks. Stock name, code, price and symbol detail come from the parent's StockDetailViewModel and
 * are pushed into this fragment's WinnerBrokerViewModel. That view model publishes a fetch
 * trigger, results, loading, emptiness and tip signals, and the fragment applies each of them to
 * its views. Both view models are lateinit, so they must be assigned in onActivityCreated before
 * any listener fires or bindData runs. The pro status of the account decides whether a lock
 * overlay hides the list, and tapping a row opens that broker's detail screen.
 */
package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.liqi.com.library.extension.addVerticalDivider
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.model.Broker
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.viewModel.EndCycle
import com.privovio.laochien.viewModel.StockDetailViewModel
import com.privovio.laochien.viewModel.WinnerBrokerViewModel
import com.privovio.laochien.utils.billing.IAPHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class WinnerBrokerFragment : TemplateFragment() {

    companion object {
        /**
         * The arguments bundle stays empty; all input comes from the parent fragment's
         * StockDetailViewModel.
         */
        fun newInstance(): WinnerBrokerFragment {
            val args = Bundle()
            val fragment = WinnerBrokerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: WinnerBrokerViewModel

    private lateinit var stockDetailViewModel: StockDetailViewModel

    private lateinit var brokerAdapter: WinnerBrokerAdapter

    override fun getLayoutResourceId() = R.layout.fragment_winner_broker

    override fun initOthers(view: View) {
    }

    override fun setViews(view: View) {
        // Row taps are routed to onAdapterItemClick through a bound method reference.
        brokerAdapter = WinnerBrokerAdapter(this::onAdapterItemClick)
        view.findViewById<RecyclerView>(R.id.recyclerView_broker).apply {
            adapter = brokerAdapter
            layoutManager = LinearLayoutManager(this@WinnerBrokerFragment.context)
            setHasFixedSize(true)
            addVerticalDivider(this@WinnerBrokerFragment.requireContext(), ContextCompat.getDrawable(view.context, R.drawable.drawable_list_divider_282828)!!, 1)
        }
    }

    override fun setListeners(view: View) {
        // Only the three known button ids change the period; any other checked id, including -1
        // when the group is cleared, is ignored.
        view.findViewById<RadioGroup>(R.id.rg_end_cycle).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_one_month -> viewModel.setEndCycle(EndCycle.ONE_MONTH)
                R.id.rb_half_year -> viewModel.setEndCycle(EndCycle.HALF_YEAR)
                R.id.rb_one_year -> viewModel.setEndCycle(EndCycle.ONE_YEAR)
            }
        }

        view.findViewById<ImageView>(R.id.iv_info).setOnClickListener {
            showTip()
        }

        // The overlay is shown only to non-pro accounts (see relayIsPro below), so tapping it
        // leads to the subscription page.
        view.findViewById<ConstraintLayout>(R.id.view_lock).setOnClickListener {
            IAPHelper.showSubscriptionPage()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this)[WinnerBrokerViewModel::class.java]
        // The stock detail view model is taken from the parent fragment's scope, so it is the same
        // instance the parent uses; requireParentFragment throws if there is no parent.
        stockDetailViewModel = ViewModelProvider(requireParentFragment())[StockDetailViewModel::class.java]
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs on the first lazy display, letting the view model decide whether to emit showTip.
        viewModel.checkWatchedTip()
    }

    override fun bindData() {
        stockDetailViewModel.stockName.observe(this) { stockName ->
            viewModel.setStockName(stockName)
        }

        // Subscriptions are added to disposable, so they are released together with it.
        stockDetailViewModel.currentStockCodeRelay
            .subscribeOn(Schedulers.io())
            .subscribe { stockId ->
                viewModel.setStockId(stockId)
            }
            .addTo(disposable)

        stockDetailViewModel.relayMainState
            .filter { it.price.toFloatOrNull() != null }
            .map { it.price.toFloat() }
            .subscribeOn(Schedulers.io())
            .subscribe { price ->
                viewModel.setStockPrice(price)
            }
            .addTo(disposable)

        stockDetailViewModel.relaySymbolStockDetail
            .subscribe { symbolStockDetail ->
                viewModel.updateStockDetail(symbolStockDetail)
            }
            .addTo(disposable)

        // The view model publishes the fetch parameters itself, and the fragment only hands each
        // pair back to fetchData.
        viewModel.triggerFetchData.observe(this) { pair: Pair<String?, EndCycle?> ->
            viewModel.fetchData(pair)
        }

        viewModel.data.observe(this) { data ->
            data ?: return@observe
            brokerAdapter.setData(data)
        }

        viewModel.isLoadingData.observe(this) {
            requireView().findViewById<ProgressBar>(R.id.pb_loading).isVisible = it
        }

        viewModel.showTip.observe(this) {
            showTip()
        }

        viewModel.showDataIsEmpty.observe(this) {
            // The list and the empty message are toggled in opposite directions, so exactly one of
            // them is shown.
            if (it) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_broker).isVisible = false
                requireView().findViewById<TextView>(R.id.tv_data_is_empty).isVisible = true
            } else {
                requireView().findViewById<RecyclerView>(R.id.recyclerView_broker).isVisible = true
                requireView().findViewById<TextView>(R.id.tv_data_is_empty).isVisible = false
            }
        }

        AuthIdentifyService.instance.relayIsPro
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<ConstraintLayout>(R.id.view_lock).isVisible = !it
            }
            .addTo(disposable)
    }

    private fun showTip() {
        WinnerBrokerTipFragment.newInstance()
            .show(childFragmentManager, WinnerBrokerTipFragment.TAG)
    }

    private fun onAdapterItemClick(broker: Broker) {
        // Combines the tapped broker's stock id, code name and name with the current stock name
        // and the latest stock detail held by the view model.
        val info = BrokerDetailNeedInfo(
            broker.stockId,
            viewModel.currentStockName,
            viewModel.relayStockDetail.value,
            broker.codeName,
            broker.name)
        startWithoutTabs(this, WinnerBrokerDetailFragment.newInstance(info))
    }
}
