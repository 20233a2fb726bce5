/*
 * Shows a list of insider-trader rows for a stock screen and lets the user switch between three
 * display modes, a 400 or 1000 variant, and sortable column headers. It is hosted as a child of
 * either ChooseStockMainFragment or GroupStockMainFragment and borrows that parent's view model,
 * which it passes into its own LargeTraderRevealViewModel. Radio buttons and the switch write a
 * revealType into the view model, and header clicks become sort requests. The view model's streams
 * then drive the adapter, the loading and empty views, and a lock overlay. setListeners and
 * bindData read viewModel and parentViewModel, so onCreateView must have assigned both first.
 */
package com.privovio.laochien.view.stocks.large_trader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import com.privovio.laochien.extension.disableItemAnimator
import com.privovio.laochien.extension.setAllOnClickListener
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.service.LaoChienInsiderTrader
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.IDeliverScrollPosition
import com.privovio.laochien.utils.SyncScrollHelper
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.custom.SwitchCompatEx
import com.privovio.laochien.view.group_stocks.GroupStockMainFragment
import com.privovio.laochien.view.stocks.LargeTraderSortButtonStateGroup
import com.privovio.laochien.view.stocks.LargeTraderSortField
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.privovio.laochien.viewModel.ChooseStockMainViewModel
import com.privovio.laochien.viewModel.LargeTraderRevealViewModel
import com.privovio.laochien.viewModel.SortTable
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

import java.util.concurrent.TimeUnit

/**
 * Each user choice is logged as an analytics event whose name depends on isGroupStock, so the same
 * screen reports under two different prefixes.
 */
class LargeTraderRevealFragment : TemplateFragment() {

    companion object {
        /**
         * The flag defaults to false, which gives the "OptionalStockPage_" event names. true gives
         * the "CustomGroupPage_" names.
         */
        fun newInstance(isGroupStock: Boolean = false) = LargeTraderRevealFragment().apply {
            arguments = Bundle().apply {
                // This key must match the one read back in onCreate, or the flag silently falls
                // back to false.
                putBoolean("BundleKey:IsGroupStock", isGroupStock)
            }
        }
    }

    override fun initOthers(view: View) {

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_large_trader_reveal
    }

    /**
     * Set only from the arguments in onCreate. It affects only which analytics event names are
     * logged, never the data shown.
     */
    private var isGroupStock = false
    /**
     * This and the two lateinit fields below are assigned in onCreateView. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var parentViewModel: ChooseStockMainViewModel
    private lateinit var type: ChooseStockType
    private lateinit var viewModel: LargeTraderRevealViewModel

    /**
     * Built when the fragment is constructed, so it survives view recreation. Row taps call back
     * into onAdapterItemClick with the tapped index and the list of stock ids.
     */
    private val adapter = LargeTraderRevealAdapter(::onAdapterItemClick)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments bundle, isGroupStock keeps its false default.
        arguments?.let {
            isGroupStock = it.getBoolean("BundleKey:IsGroupStock", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val parent = this.parentFragment

        // The parent fragment decides both which shared view model is used and which
        // ChooseStockType this screen reports.
        when (parent) {

            is ChooseStockMainFragment -> {
                parentViewModel = parent.viewModel
                type = ChooseStockType.CHOOSE
            }

            else -> {
                // Any parent other than ChooseStockMainFragment falls into this branch, so hosting
                // the fragment under a third parent type throws ClassCastException here.
                parentViewModel = (parent as GroupStockMainFragment).chooseStockViewModel
                type = ChooseStockType.GROUP_STOCK
            }
        }

        // The factory runs only when this fragment's ViewModelStore has no
        // LargeTraderRevealViewModel yet. After recreation the stored instance is returned, still
        // holding the parentViewModel and type it was first built with.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // The unchecked cast holds only because get() below asks for
                // LargeTraderRevealViewModel itself.
                return LargeTraderRevealViewModel(parentViewModel, type) as T
            }

        }).get(LargeTraderRevealViewModel::class.java)

        // The fields above are assigned before the parent inflates the view, so later setup code
        // can rely on them.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If there is no view, scroll syncing is skipped. Otherwise the parent's view model must
        // also implement IDeliverScrollPosition, or the cast throws. Registering against
        // viewLifecycleOwner ties the helper to this view's lifetime, not the fragment's.
        view?.let { view ->
            SyncScrollHelper(parentViewModel as IDeliverScrollPosition).register(
                viewLifecycleOwner,
                view.findViewById(R.id.recyclerView)
            )
        }
    }

    override fun setViews(view: View) {
        // The list is laid out vertically with a fixed-size hint, and item animations are turned
        // off.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).disableItemAnimator()
    }

    /**
     * Relabels only the four week headers, to match the chosen mode. The target header keeps its
     * text, and an id outside the three radio buttons leaves every label unchanged.
     */
    private fun setTitle(@IdRes id: Int) {
        when (id) {
            R.id.rb_shareholding_cost -> {
                requireView().findViewById<SortButton>(R.id.tv_title_nearly_week).setText(R.string.nearly_week_cost)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_two_weeks).setText(R.string.the_past_two_weeks_cost)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_three_weeks).setText(R.string.the_past_three_weeks_cost)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_four_weeks).setText(R.string.the_past_four_weeks_cost)
            }
            R.id.rb_shareholding_shares -> {
                requireView().findViewById<SortButton>(R.id.tv_title_nearly_week).setText(R.string.nearly_week_shares)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_two_weeks).setText(R.string.the_past_two_weeks_shares)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_three_weeks).setText(R.string.the_past_three_weeks_shares)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_four_weeks).setText(R.string.the_past_four_weeks_shares)
            }
            R.id.rb_trade_proportion -> {
                requireView().findViewById<SortButton>(R.id.tv_title_nearly_week).setText(R.string.nearly_week)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_two_weeks).setText(R.string.the_past_two_weeks)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_three_weeks).setText(R.string.the_past_three_weeks)
                requireView().findViewById<SortButton>(R.id.tv_title_the_past_four_weeks).setText(R.string.the_past_four_weeks)
            }
        }
    }

    override fun setListeners(view: View) {

        // The listener gets the clicked view, and its id picks the mode. The titles are relabelled
        // first, then one branch sets adapter type, revealType and the analytics event.
        view.findViewById<Group>(R.id.group_radio_btn).setAllOnClickListener(View.OnClickListener { v ->
            setTitle(v.id)

            when (v.id) {

                R.id.rb_trade_proportion -> {
                    // The buttons sit in a ConstraintLayout Group rather than a RadioGroup, so
                    // each branch unchecks the other two by hand to keep exactly one mode checked.
                    view.findViewById<RadioButton>(R.id.rb_shareholding_cost).isChecked = false
                    view.findViewById<RadioButton>(R.id.rb_shareholding_shares).isChecked = false
                    adapter.type = LargeTraderRevealAdapter.Type.OVER_BUY_SELL

                    // The switch picks the variant: checked gives the 1000 type, unchecked the 400
                    // type. For example, tapping trade proportion with the switch off yields
                    // TRADE_PROPORTION_400.
                    viewModel.revealType = if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                        LargeTraderRevealViewModel.RevealType.TRADE_PROPORTION_1000
                    } else {
                        LargeTraderRevealViewModel.RevealType.TRADE_PROPORTION_400
                    }

                    // The event name combines page prefix, variant and mode. The group page with
                    // the switch on logs "CustomGroupPage_1000buysellratio".
                    if (isGroupStock) {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("CustomGroupPage_1000buysellratio")
                        } else {
                            FlurryService.logEvent("CustomGroupPage_400buysellratio")
                        }
                    } else {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("OptionalStockPage_1000buysellratio")
                        } else {
                            FlurryService.logEvent("OptionalStockPage_400buysellratio")
                        }
                    }
                }

                R.id.rb_shareholding_cost -> {
                    view.findViewById<RadioButton>(R.id.rb_trade_proportion).isChecked = false
                    view.findViewById<RadioButton>(R.id.rb_shareholding_shares).isChecked = false
                    adapter.type = LargeTraderRevealAdapter.Type.HOLD_COST

                    viewModel.revealType = if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                        LargeTraderRevealViewModel.RevealType.SHAREHOLDING_COST_1000
                    } else {
                        LargeTraderRevealViewModel.RevealType.SHAREHOLDING_COST_400
                    }

                    if (isGroupStock) {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("CustomGroupPage_1000holdingCost")
                        } else {
                            FlurryService.logEvent("CustomGroupPage_400holdingCost")
                        }
                    } else {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("OptionalStockPage_1000holdingCost")
                        } else {
                            FlurryService.logEvent("OptionalStockPage_400holdingCost")
                        }
                    }
                }

                R.id.rb_shareholding_shares -> {
                    view.findViewById<RadioButton>(R.id.rb_trade_proportion).isChecked = false
                    view.findViewById<RadioButton>(R.id.rb_shareholding_cost).isChecked = false
                    adapter.type = LargeTraderRevealAdapter.Type.HOLD_AMOUNT

                    viewModel.revealType = if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                        LargeTraderRevealViewModel.RevealType.SHAREHOLDING_SHARES_1000
                    } else {
                        LargeTraderRevealViewModel.RevealType.SHAREHOLDING_SHARES_400
                    }

                    if (isGroupStock) {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("CustomGroupPage_1000holdingShares")
                        } else {
                            FlurryService.logEvent("CustomGroupPage_400holdingShares")
                        }
                    } else {
                        if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                            FlurryService.logEvent("OptionalStockPage_1000holdingShares")
                        } else {
                            FlurryService.logEvent("OptionalStockPage_400holdingShares")
                        }
                    }
                }

            }
        })

        // Toggling the switch keeps the current mode and swaps only its variant. adapter.type and
        // the header titles stay as they are. If no radio button is checked, checkedId is null, no
        // branch matches, and nothing is set or logged.
        view.findViewById<SwitchCompatEx>(R.id.sw).setOnCheckedChangeListener { buttonView, isChecked ->

            // only the first checked radio button decides the reveal type
            view.findViewById<Group>(R.id.group_radio_btn).referencedIds.firstOrNull { id ->
                view.findViewById<RadioButton>(id).isChecked
            }.let { checkedId ->
                when (checkedId) {
                    R.id.rb_shareholding_cost -> {
                        // isChecked is the switch's new state, so it matches the sw.isChecked
                        // reads used for the event names below.
                        viewModel.revealType = if (isChecked) {
                            LargeTraderRevealViewModel.RevealType.SHAREHOLDING_COST_1000
                        } else {
                            LargeTraderRevealViewModel.RevealType.SHAREHOLDING_COST_400
                        }

                        if (isGroupStock) {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("CustomGroupPage_1000holdingCost")
                            } else {
                                FlurryService.logEvent("CustomGroupPage_400holdingCost")
                            }
                        } else {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("OptionalStockPage_1000holdingCost")
                            } else {
                                FlurryService.logEvent("OptionalStockPage_400holdingCost")
                            }
                        }
                    }

                    R.id.rb_shareholding_shares -> {
                        viewModel.revealType = if (isChecked) {
                            LargeTraderRevealViewModel.RevealType.SHAREHOLDING_SHARES_1000
                        } else {
                            LargeTraderRevealViewModel.RevealType.SHAREHOLDING_SHARES_400
                        }

                        if (isGroupStock) {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("CustomGroupPage_1000holdingShares")
                            } else {
                                FlurryService.logEvent("CustomGroupPage_400holdingShares")
                            }
                        } else {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("OptionalStockPage_1000holdingShares")
                            } else {
                                FlurryService.logEvent("OptionalStockPage_400holdingShares")
                            }
                        }
                    }

                    R.id.rb_trade_proportion -> {
                        viewModel.revealType = if (isChecked) {
                            LargeTraderRevealViewModel.RevealType.TRADE_PROPORTION_1000
                        } else {
                            LargeTraderRevealViewModel.RevealType.TRADE_PROPORTION_400
                        }

                        if (isGroupStock) {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("CustomGroupPage_1000buysellratio")
                            } else {
                                FlurryService.logEvent("CustomGroupPage_400buysellratio")
                            }
                        } else {
                            if (view.findViewById<SwitchCompatEx>(R.id.sw).isChecked) {
                                FlurryService.logEvent("OptionalStockPage_1000buysellratio")
                            } else {
                                FlurryService.logEvent("OptionalStockPage_400buysellratio")
                            }
                        }
                    }
                }
            }
        }

        // 購買PRO訂閱
        view.findViewById<ConstraintLayout>(R.id.view_lock).setOnClickListener {
            IAPHelper.showSubscriptionPage()
        }

        // The five header clicks are merged into one stream of sort fields. throttleFirst then
        // applies across all five together: after a click is accepted, any header click within the
        // next 250 ms is dropped. A click at 0 ms passes, one at 100 ms is ignored, and one at 300
        // ms passes.
        Observable.mergeArray(
            Observable.merge(
                RxView.clicks(view.findViewById<SortButton>(R.id.tv_title_target)).map {
                    LargeTraderSortField.CODE
                },
                RxView.clicks(view.findViewById<SortButton>(R.id.tv_title_nearly_week)).map {
                    LargeTraderSortField.NEARLY_WEEK
                },
                RxView.clicks(view.findViewById<SortButton>(R.id.tv_title_the_past_two_weeks)).map {
                    LargeTraderSortField.THE_PAST_TWO_WEEKS
                }
            ),
            Observable.merge(
                RxView.clicks(view.findViewById<SortButton>(R.id.tv_title_the_past_four_weeks)).map {
                    LargeTraderSortField.THE_PAST_FOUR_WEEKS
                },
                RxView.clicks(view.findViewById<SortButton>(R.id.tv_title_the_past_three_weeks)).map {
                    LargeTraderSortField.THE_PAST_THREE_WEEKS
                }
            )
        ).throttleFirst(250L, TimeUnit.MILLISECONDS)
            .subscribe {
                val isPro = AuthIdentifyService.getInstance().relayIsPro.value ?: false

                // Stays NORMAL only if the field matches no branch. In that case the headers are
                // redrawn unchanged and NORMAL is sent to the view model.
                var state: SortButton.State = SortButton.State.NORMAL

                when (it) {
                    LargeTraderSortField.CODE -> {

                        // Each branch reads the clicked header's next state before reset(),
                        // because reset() would lose the current one. It then writes that state
                        // back to the clicked header alone, so at most one header is ever
                        // non-NORMAL.
                        state = sortButtonGroup.title.nextState()
                        sortButtonGroup.reset()
                        sortButtonGroup.title = state
                    }

                    LargeTraderSortField.NEARLY_WEEK -> {

                        state = sortButtonGroup.tv_title_nearly_week.nextState()
                        sortButtonGroup.reset()
                        sortButtonGroup.tv_title_nearly_week = state
                    }

                    LargeTraderSortField.THE_PAST_TWO_WEEKS -> {

                        state = sortButtonGroup.tv_title_the_past_two_weeks.nextState()
                        sortButtonGroup.reset()
                        sortButtonGroup.tv_title_the_past_two_weeks = state
                    }

                    LargeTraderSortField.THE_PAST_THREE_WEEKS -> {

                        state = sortButtonGroup.tv_title_the_past_three_weeks.nextState()
                        sortButtonGroup.reset()
                        sortButtonGroup.tv_title_the_past_three_weeks = state
                    }

                    LargeTraderSortField.THE_PAST_FOUR_WEEKS -> {

                        state = sortButtonGroup.tv_title_the_past_four_weeks.nextState()
                        sortButtonGroup.reset()
                        sortButtonGroup.tv_title_the_past_four_weeks = state
                    }

                    else -> Unit
                }

                // Every header is redrawn from sortButtonGroup, which clears the arrows that
                // reset() turned off on the other four.
                view.findViewById<SortButton>(R.id.tv_title_target).setState(sortButtonGroup.title)
                view.findViewById<SortButton>(R.id.tv_title_nearly_week).setState(sortButtonGroup.tv_title_nearly_week)
                view.findViewById<SortButton>(R.id.tv_title_the_past_two_weeks).setState(sortButtonGroup.tv_title_the_past_two_weeks)
                view.findViewById<SortButton>(R.id.tv_title_the_past_three_weeks).setState(sortButtonGroup.tv_title_the_past_three_weeks)
                view.findViewById<SortButton>(R.id.tv_title_the_past_four_weeks).setState(sortButtonGroup.tv_title_the_past_four_weeks)

                // The view model receives the field and its new state. Scrolling to the top
                // afterwards keeps the newly sorted first row in view.
                viewModel.setSortedState(it, state)
                view.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)

            }.addTo(getDisposable())

        // This simulated click goes through the stream subscribed just above. It starts the screen
        // sorted on the nearly-week column and moves that header one step from its initial state.
        view.findViewById<SortButton>(R.id.tv_title_nearly_week).performClick()
    }

    override fun bindData() {

        // A true value hides the lock overlay. A false value shows it, and tapping the overlay
        // opens the subscription page.
        viewModel.isProUIVisible
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it) requireView().findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.GONE
                else requireView().findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.VISIBLE
            }
            .addTo(getDisposable())

        // The loading overlay follows each emission directly: true shows it, false hides it.
        viewModel.isLoading.subscribe {
            requireView().findViewById<FrameLayout>(R.id.loading_view).visibility = if (it) View.VISIBLE else View.GONE
        }.addTo(getDisposable())

        // The combiner does all the work and returns Unit, so subscribe() needs no consumer. It
        // runs only once both streams have emitted, and again on each later emission of either. A
        // change in edit-view visibility alone re-assigns the last list.
        Observable.combineLatest(
            viewModel.laoChienInsiderTrader.observeOn(AndroidSchedulers.mainThread()),
            parentViewModel.groupEditViewIsVisible,
            BiFunction<List<LaoChienInsiderTrader>,
                    Boolean, Unit> { list, isEditViewVisible ->

                adapter.list = list
                // The whole list is replaced, so every row is rebound rather than diffed.
                adapter.notifyDataSetChanged()

                if (list.isEmpty()) {
                    requireView().findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.empty_view).visibility = View.GONE
                }

                // The edit view takes priority. With an empty list and the edit view visible, the
                // empty view stays hidden.
                if (isEditViewVisible) {
                    requireView().findViewById<View>(R.id.empty_view).visibility = View.GONE
                }

            }
        ).subscribe().addTo(getDisposable())

        // When the parent switches to any table other than INSIDE_TRADER, this tab's header arrows
        // are cleared. The view model is not told, so this only affects the visuals and
        // sortButtonGroup.
        parentViewModel.sortedTable.subscribe {
            if (it != SortTable.INSIDE_TRADER) resetOrderState()
        }.addTo(getDisposable())
    }

    /**
     * Property initializers run at construction, so this exists before any listener can use it
     * despite its position in the class.
     */
    private val sortButtonGroup = LargeTraderSortButtonStateGroup()

    private fun resetOrderState() {

        // Clears the stored states so that the next header click starts from the initial state.
        // The five setState calls below then make the on-screen arrows agree.
        sortButtonGroup.reset()

        requireView().findViewById<SortButton>(R.id.tv_title_target).setState(SortButton.State.NORMAL)
        requireView().findViewById<SortButton>(R.id.tv_title_nearly_week).setState(SortButton.State.NORMAL)
        requireView().findViewById<SortButton>(R.id.tv_title_the_past_two_weeks).setState(SortButton.State.NORMAL)
        requireView().findViewById<SortButton>(R.id.tv_title_the_past_three_weeks).setState(SortButton.State.NORMAL)
        requireView().findViewById<SortButton>(R.id.tv_title_the_past_four_weeks).setState(SortButton.State.NORMAL)
    }

    /**
     * Opens the stock detail screen at the tapped position within the full list, then logs the
     * page-specific navigation event.
     */
    private fun onAdapterItemClick(index: Int, stockList: List<String>) {

        // StockDetailFragment.newInstance takes an ArrayList, so the list is copied into a new
        // ArrayList. The adapter's list is not passed on directly.
        startWithoutTabs(StockDetailFragment.newInstance(index, ArrayList(stockList)))

        // FlurryEvent
        if (isGroupStock) {
            // This event is logged after navigation starts, whatever the detail screen then does.
            FlurryService.logEvent("CustomGroupPage_GoToIndividualStock")
        } else {
            FlurryService.logEvent("OptionalStockPage_GoToIndividualStock")
        }
    }
}
