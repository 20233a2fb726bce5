/*
 * Shows a sortable list of StockChipsAnalysis rows inside either a ChooseStockMainFragment or a
 * GroupStockMainFragment parent. onActivityCreated takes the parent's ChooseStockMainViewModel,
 * picks a ChooseStockType from the parent's class, syncs scrolling through that parent model and
 * builds a ChipAnalysisViewModel from both. Header clicks are merged and throttled, then turned
 * into a ChipAnalysisSortField plus a new state kept in the shared sortButtonGroup; that state is
 * copied to all five header views and sent to the view model. bindData clears the sort when the
 * parent switches to another table, and fills the adapter and empty view from the stock list
 * combined with the group-edit flag. Item clicks open the stock detail screen and log an analytics
 * event.
 */
package com.privovio.laochien.view.stocks.business

import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.disableItemAnimator
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.IDeliverScrollPosition
import com.privovio.laochien.utils.SyncScrollHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.group_stocks.GroupStockMainFragment
import com.privovio.laochien.view.stocks.BusinessSortFieldSortButtonStateGroup
import com.privovio.laochien.view.stocks.ChipAnalysisSortField
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.privovio.laochien.viewModel.ChipAnalysisViewModel
import com.privovio.laochien.viewModel.ChooseStockMainViewModel
import com.privovio.laochien.viewModel.SortTable
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_business_revenue.view.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class BusinessRevenueFragment : TemplateFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_business_revenue

    override fun initOthers(view: View) {
    }

    companion object {
        /**
         * The flag is stored under the same key that onCreate reads back, so a fragment created
         * without arguments falls back to false.
         */
        fun newInstance(isGroupStock: Boolean = false): BusinessRevenueFragment =
                BusinessRevenueFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean("BundleKey:IsGroupStock", isGroupStock)
                    }
                }
    }

    /**
     * These three are assigned in onActivityCreated, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var parentViewModel: ChooseStockMainViewModel
    private lateinit var type: ChooseStockType
    private lateinit var viewModel: ChipAnalysisViewModel

    /**
     * Only decides which analytics event name onAdapterItemClick logs.
     */
    private var isGroupStock = false

    /**
     * Created once per fragment instance, and it reports clicks back through onAdapterItemClick.
     */
    private val adapter: BusinessRevenueAdapter = BusinessRevenueAdapter(this::onAdapterItemClick)

    /**
     * Holds one sort state per header column, and the click handler resets it before storing the
     * clicked column's new state.
     */
    private val sortButtonGroup: BusinessSortFieldSortButtonStateGroup = BusinessSortFieldSortButtonStateGroup()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            isGroupStock = getBoolean("BundleKey:IsGroupStock", false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any parent that is not a ChooseStockMainFragment is cast to GroupStockMainFragment, so a
        // parent of a third type throws ClassCastException; type is set as a side effect of
        // whichever branch runs.
        parentViewModel = if (parentFragment is ChooseStockMainFragment) {
            type = ChooseStockType.CHOOSE
            (parentFragment as ChooseStockMainFragment).viewModel
        } else {
            type = ChooseStockType.GROUP_STOCK
            (parentFragment as GroupStockMainFragment).chooseStockViewModel
        }

        view?.apply {
            // Skipped when there is no view; the registration is tied to viewLifecycleOwner rather
            // than to the fragment.
            SyncScrollHelper(parentViewModel as IDeliverScrollPosition)
                    .register(viewLifecycleOwner, recyclerView)
        }

        // A custom factory is needed because ChipAnalysisViewModel takes constructor arguments; it
        // is only called when no instance is stored for this fragment yet, so a kept instance
        // retains its first parentViewModel and type.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("unchecked_cast")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ChipAnalysisViewModel(parentViewModel, type) as T
            }
        }
        viewModel = ViewModelProviders.of(this, factory).get(ChipAnalysisViewModel::class.java)
    }

    override fun setViews(view: View) {
        view.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@BusinessRevenueFragment.context)
            setHasFixedSize(true)
            adapter = this@BusinessRevenueFragment.adapter
            disableItemAnimator()
        }
    }

    override fun setListeners(view: View) {
        with(view) {
            // Each header title click is mapped to the sort field it stands for, and the two
            // groups are merged into one stream below.
            val stackClick = Observable.mergeArray(
                    RxView.clicks(tv_title_target).map { ChipAnalysisSortField.CODE },
                    RxView.clicks(tv_title_nearly_one_month_income_yoy).map { ChipAnalysisSortField.FOREIGN_OVER_BUY_SELL_5D },
                    RxView.clicks(tv_title_nearly_two_months_income_yoy).map { ChipAnalysisSortField.FOREIGN_SHARE_RATIO }
            )

            val monthClick = Observable.mergeArray(
                    RxView.clicks(tv_title_nearly_three_months_income_yoy).map { ChipAnalysisSortField.INVESTEMENT_OVER_BUY_SELL_5D },
                    RxView.clicks(tv_title_income_mom).map { ChipAnalysisSortField.INVESTEMENT_SHARE_RATIO }
            )

            val sortButtonClick = Observable.merge(stackClick, monthClick)

            // throttleFirst passes a click and then drops others for 250 ms, so taps at 0, 100 and
            // 300 ms yield the ones at 0 and 300.
            sortButtonClick.throttleFirst(250, TimeUnit.MILLISECONDS).subscribe(object : Consumer<ChipAnalysisSortField> {
                override fun accept(field: ChipAnalysisSortField) {
                    // nextState is read from the column's current value before reset, so repeated
                    // taps on the same header cycle its state while every other column is cleared.
                    val state = with(sortButtonGroup) {
                        when (field) {
                            ChipAnalysisSortField.CODE -> {
                                title.nextState().also {
                                    reset()
                                    title = it
                                }
                            }

                            ChipAnalysisSortField.FOREIGN_OVER_BUY_SELL_5D -> {
                                tv_title_nearly_one_month_income_yoy.nextState().also {
                                    reset()
                                    tv_title_nearly_one_month_income_yoy = it
                                }
                            }
                            ChipAnalysisSortField.FOREIGN_SHARE_RATIO -> {
                                tv_title_nearly_two_months_income_yoy.nextState().also {
                                    reset()
                                    tv_title_nearly_two_months_income_yoy = it
                                }
                            }
                            ChipAnalysisSortField.INVESTEMENT_OVER_BUY_SELL_5D -> {
                                tv_title_nearly_three_months_income_yoy.nextState().also {
                                    reset()
                                    tv_title_nearly_three_months_income_yoy = it
                                }
                            }
                            ChipAnalysisSortField.INVESTEMENT_SHARE_RATIO -> {
                                tv_title_income_mom.nextState().also {
                                    reset()
                                    tv_title_income_mom = it
                                }
                            }

                            else -> SortButton.State.NORMAL
                        }
                    }

                    // All five views are rewritten, not just the clicked one, so columns cleared
                    // by reset also show NORMAL.
                    with(sortButtonGroup) {
                        view.tv_title_target.state = title
                        view.tv_title_nearly_one_month_income_yoy.state = tv_title_nearly_one_month_income_yoy
                        view.tv_title_nearly_two_months_income_yoy.state = tv_title_nearly_two_months_income_yoy
                        view.tv_title_nearly_three_months_income_yoy.state = tv_title_nearly_three_months_income_yoy
                        view.tv_title_income_mom.state = tv_title_income_mom
                    }

                    // The view model gets both the field and its new state, so it can decide the
                    // ordering.
                    viewModel.setSortedState(field, state)
                }
            }).addTo(disposable)
        }
    }

    /**
     * Clears the stored states and the header views together, so they stay in step; view!! throws
     * if it is called when the fragment has no view.
     */
    private fun resetOrderState() {
        sortButtonGroup.reset()

        with(view!!) {
            tv_title_target.state = SortButton.State.NORMAL
            tv_title_nearly_one_month_income_yoy.state = SortButton.State.NORMAL
            tv_title_nearly_two_months_income_yoy.state = SortButton.State.NORMAL
            tv_title_nearly_three_months_income_yoy.state = SortButton.State.NORMAL
            tv_title_income_mom.state = SortButton.State.NORMAL
        }
    }

    override fun bindData() {
        parentViewModel.sortedTable.subscribe(object : Consumer<SortTable> {
            override fun accept(table: SortTable) {
                // Compared by reference, and any table other than CHIP_ANALYSIS clears this list's
                // sort.
                if (table !== SortTable.CHIP_ANALYSIS) {
                    resetOrderState()
                }
            }
        }).addTo(disposable)

        // combineLatest waits until both sources have emitted once, then reruns on each new list
        // or visibility change with the latest of the other.
        Observables.combineLatest(viewModel.stockAnalysis.observeOn(AndroidSchedulers.mainThread()),
                parentViewModel.groupEditViewIsVisible) { stocks: List<StockChipsAnalysis>, isVisible: Boolean ->
            adapter.apply {
                list = stocks
                notifyDataSetChanged()
            }

            // The empty view is visible only for an empty list while group editing is hidden:
            // empty with editing visible ends as GONE.
            if (stocks.isEmpty()) {
                view!!.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
            } else {
                view!!.findViewById<View>(R.id.empty_view).visibility = View.GONE
            }

            if (isVisible) {
                view!!.findViewById<View>(R.id.empty_view).visibility = View.GONE
            }

            // The combiner must return a value, so it yields Unit and the subscription exists only
            // for these side effects.
            Unit
        }.subscribe().addTo(disposable)
    }


    /**
     * 點item
     * @param position
     * @param stockIds
     */
    private fun onAdapterItemClick(position: Int, stockIds: List<String>) {
        // The ids are copied into an ArrayList because newInstance takes that type.
        startWithoutTabs(StockDetailFragment.newInstance(position, ArrayList(stockIds)))

        // The event name depends on the flag read from the arguments in onCreate.
        if (isGroupStock) {
            FlurryService.logEvent("CustomGroupPage_GoToIndividualStock")
        } else {
            FlurryService.logEvent("OptionalStockPage_GoToIndividualStock")
        }
    }
}
