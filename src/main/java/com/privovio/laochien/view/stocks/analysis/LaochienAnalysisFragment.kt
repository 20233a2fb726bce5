/*
 * Shows a stock analysis table as two vertical lists, a title pane and a content pane, both fed
 * the same item list from LaoChienAnalysisViewModel, inside a fragment hosted by either
 * ChooseStockMainFragment or GroupStockMainFragment. onCreate reads the group flag from the
 * arguments. onActivityCreated takes the parent's shared view model and builds this fragment's
 * view model from it, so bindData, which reads both, depends on running after it. The template
 * hooks setViews, setListeners and bindData then attach adapters, keep the two lists scrolled in
 * step, turn header clicks into sort requests, and bind the data, lock and empty-state streams,
 * with every Rx subscription added to disposable.
 */
package com.privovio.laochien.view.stocks.analysis

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.startWithoutTabs
import com.privovio.laochien.service.AuthIdentifyService
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.service.LaoChienStockManger
import com.privovio.laochien.utils.ChooseStockType
import com.privovio.laochien.utils.IDeliverScrollPosition
import com.privovio.laochien.utils.SyncScrollHelper
import com.privovio.laochien.utils.billing.IAPHelper
import com.privovio.laochien.view.TemplateFragment
import com.privovio.laochien.view.choose_stacks.ChooseStockMainFragment
import com.privovio.laochien.view.custom.SortButton
import com.privovio.laochien.view.group_stocks.GroupStockMainFragment
import com.privovio.laochien.view.stocks.AnalysisSortButtonStateGroup
import com.privovio.laochien.view.stocks.AnalysisSortField
import com.privovio.laochien.view.stocks.stockdetail.StockDetailFragment
import com.privovio.laochien.viewModel.BasicInfoModel
import com.privovio.laochien.viewModel.ChooseStockMainViewModel
import com.privovio.laochien.viewModel.LaoChienAnalysisViewModel
import com.privovio.laochien.viewModel.SortTable
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class LaochienAnalysisFragment : TemplateFragment() {
    /**
     * Tag (0 or 1) of the list that last got a touch. onScrolled forwards scrolls only from this
     * list, and it starts as null, so no scroll is mirrored before the first touch.
     */
    private var currentRecyclerViewTag: Any? = null
    /**
     * False until onCreate reads the arguments; it only selects which analytics event
     * onAdapterItemClick logs.
     */
    private var isGroupStock = false

    companion object {
        /**
         * The flag is stored under "BundleKey:IsGroupStock", and onCreate reads that same key, so
         * the two strings must change together.
         */
        fun newInstance(isGroupStock: Boolean = false): LaochienAnalysisFragment {
            val analysisFragment = LaochienAnalysisFragment()

            val bundle = Bundle().apply {
                putBoolean("BundleKey:IsGroupStock", isGroupStock)
            }
            analysisFragment.arguments = bundle

            return analysisFragment
        }
    }

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: LaoChienAnalysisViewModel
    /**
     * The parent fragment's view model, which gives scroll positions, group-edit visibility and
     * the active sort table to this fragment.
     */
    private lateinit var parentViewModel: ChooseStockMainViewModel
    /**
     * CHOOSE under ChooseStockMainFragment, GROUP_STOCK under any other parent; it is passed into
     * the view model constructor.
     */
    private lateinit var type: ChooseStockType


    /**
     * Both adapters send row clicks to the same handler, so a tap in either pane opens the same
     * detail page.
     */
    private val titleAdapter: AnalysisTitleAdapter = AnalysisTitleAdapter { position, stockIds ->
        onAdapterItemClick(position, stockIds)
    }
    private val contentAdapter: AnalysisContentAdapter = AnalysisContentAdapter { position, stockIds ->
        onAdapterItemClick(position, stockIds)
    }

    /**
     * Slot 0 holds the title list and slot 1 the content list, and each list's tag equals its slot
     * index. setViews fills the array and onDestroyView clears it, so it does not keep views of a
     * destroyed hierarchy.
     */
    private val mRecyclerViews = arrayOfNulls<RecyclerView>(2)

    /**
     * 按鈕狀態管理
     */
    private val sortButtonGroup: AnalysisSortButtonStateGroup = AnalysisSortButtonStateGroup()

    override fun getLayoutResourceId(): Int = R.layout.fragment_laochien_analysis

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, isGroupStock keeps false.
        arguments?.let {
            isGroupStock = it.getBoolean("BundleKey:IsGroupStock", false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any parent that is not a ChooseStockMainFragment is cast to GroupStockMainFragment, and
        // that cast throws ClassCastException for a different parent.
        if (parentFragment is ChooseStockMainFragment) {
            parentViewModel = (parentFragment as ChooseStockMainFragment).viewModel
            type = ChooseStockType.CHOOSE
        } else {
            parentViewModel = (parentFragment as GroupStockMainFragment).chooseStockViewModel
            type = ChooseStockType.GROUP_STOCK
        }
        // A custom factory is needed because the view model takes constructor arguments.
        // ViewModelProviders keeps one instance per fragment, so create runs only when none exists
        // yet.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return LaoChienAnalysisViewModel(parentViewModel, type) as T
            }
        }).get(LaoChienAnalysisViewModel::class.java)

        // Each list gets its own SyncScrollHelper over the parent view model cast to
        // IDeliverScrollPosition. The cast throws if the parent view model lacks that interface,
        // and nothing is registered when view is null.
        view?.let {
            val syncScrollHelper = SyncScrollHelper(parentViewModel as IDeliverScrollPosition)
            syncScrollHelper.register(
                viewLifecycleOwner,
                it.findViewById(R.id.recyclerView_title)
            )

            val syncContentScrollHelper = SyncScrollHelper(parentViewModel as IDeliverScrollPosition)
            syncContentScrollHelper.register(
                viewLifecycleOwner,
                it.findViewById(R.id.recyclerView_content)
            )
        }
    }

    /**
     * Left empty; TemplateFragment requires the override.
     */
    override fun initOthers(view: View) {

    }

    override fun setViews(view: View) {
        with(view) {
            findViewById<RecyclerView>(R.id.recyclerView_title).apply {
                layoutManager = LinearLayoutManager(this@LaochienAnalysisFragment.context)
                setHasFixedSize(true)
                adapter = titleAdapter
            }
            findViewById<RecyclerView>(R.id.recyclerView_content).apply {
                layoutManager = LinearLayoutManager(this@LaochienAnalysisFragment.context)
                setHasFixedSize(true)
                adapter = contentAdapter
            }
            // setListeners loops over this array, so it finds the lists only if setViews has
            // already run; null slots are skipped by the safe calls.
            mRecyclerViews[0] = findViewById(R.id.recyclerView_title)
            mRecyclerViews[1] = findViewById(R.id.recyclerView_content)

            // These tags are compared with currentRecyclerViewTag, so each must equal its slot
            // index in mRecyclerViews.
            findViewById<RecyclerView>(R.id.recyclerView_title).tag = 0
            findViewById<RecyclerView>(R.id.recyclerView_content).tag = 1
        }
    }

    override fun setListeners(view: View) {
        with(view) {
            // Tapping the lock overlay opens the subscription page.
            findViewById<ConstraintLayout>(R.id.view_lock).setOnClickListener {
                IAPHelper.showSubscriptionPage()
            }
            // 設置 scroll 以及 touch 監聽，達到同步移動的效果
            for (recyclerView in mRecyclerViews) {
                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Scrolls of the list not being touched are ignored, including those
                        // caused by the scrollBy below, which stops mirrored scrolls from bouncing
                        // back. Example: a drag on content (tag 1) by dy=30 calls scrollBy(0, 30)
                        // on title (tag 0), and the title's onScrolled sees tag 0 ≠ 1 and returns.
                        if (recyclerView.tag != currentRecyclerViewTag) {
                            return
                        }
                        for (linkageRecyclerView in mRecyclerViews) {
                            if (linkageRecyclerView?.tag != currentRecyclerViewTag) {
                                linkageRecyclerView?.scrollBy(dx, dy)
                            }
                        }
                    }
                })
            }

            for (recyclerView in mRecyclerViews) {
                recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    // Runs before the list handles each touch. It marks the touched list as the
                    // scroll source and stops any list still settling from a fling, so an old
                    // fling cannot keep moving the other pane. It returns false so the touch still
                    // reaches normal scrolling.
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        currentRecyclerViewTag = rv.tag
                        for (recyclerView in mRecyclerViews) {
                                if(recyclerView == null){
                                    break
                                }
                            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                                recyclerView.stopScroll()
                            }
                        }
                        return false
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }

            // Maps the six header buttons to their sort fields. throttleFirst passes only the
            // first click in each 250 ms window, so a quick double tap sorts once.
            Observable.mergeArray(
                Observable.merge(
                    RxView
                        .clicks(findViewById(R.id.tv_title_target))
                        .map { _ -> AnalysisSortField.CODE },
                    RxView
                        .clicks(findViewById(R.id.tv_title_close))
                        .map { _ -> AnalysisSortField.CLOSE },
                    RxView
                        .clicks(findViewById(R.id.tv_title_quote_change))
                        .map { _ -> AnalysisSortField.QUOTE_CHANG },
                    RxView
                        .clicks(findViewById(R.id.tv_title_large_trader_trade_proportion))
                        .map { _ -> AnalysisSortField.LARGE_TRADER_TRADE_PROPORTION }
                ),
                Observable.merge(
                    RxView
                        .clicks(findViewById(R.id.tv_title_this_week_quote_change_total))
                        .map { _ -> AnalysisSortField.THIS_WEEK_QUOTE_CHANGE_TOTAL },
                    RxView
                        .clicks(findViewById(R.id.tv_title_deal_volume))
                        .map { _ -> AnalysisSortField.DEAL_VOLUME }
                )
            )
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .subscribe {
                    // Each branch reads the pressed header's next state before reset() clears the
                    // group, then stores it back, so only the pressed header keeps a non-normal
                    // state.
                    var targetState: SortButton.State = SortButton.State.NORMAL
                    with(sortButtonGroup) {
                        // Pro status is read at click time, and a null value counts as not pro.
                        val isPro = AuthIdentifyService.getInstance().relayIsPro.value ?: false
                        when (it) {
                            AnalysisSortField.CODE -> {
                                targetState = title.nextState()
                                reset()
                                title = targetState
                            }
                            AnalysisSortField.CLOSE -> {
                                targetState = tv_title_close.nextState()
                                reset()
                                tv_title_close = targetState
                            }
                            AnalysisSortField.QUOTE_CHANG -> {
                                targetState = tv_title_quote_change.nextState()
                                reset()
                                tv_title_quote_change = targetState
                            }
                            AnalysisSortField.LARGE_TRADER_TRADE_PROPORTION -> {
                                // For non-pro users this header opens the subscription page and
                                // returns before any header or the view model is changed.
                                if (isPro) {
                                    targetState = tv_title_large_trader_trade_proportion.nextState()
                                    reset()
                                    tv_title_large_trader_trade_proportion = targetState
                                } else {
                                    IAPHelper.showSubscriptionPage()
                                    return@subscribe
                                }
                            }
                            AnalysisSortField.THIS_WEEK_QUOTE_CHANGE_TOTAL -> {
                                targetState = tv_title_this_week_quote_change_total.nextState()
                                reset()
                                tv_title_this_week_quote_change_total = targetState
                            }
                            AnalysisSortField.DEAL_VOLUME -> {
                                targetState = tv_title_deal_volume.nextState()
                                reset()
                                tv_title_deal_volume = targetState
                            }
                        }
                    }
                    // Redraws all six headers from the group, so the ones cleared by reset() show
                    // NORMAL as well.
                    with(sortButtonGroup) {
                        view.findViewById<SortButton>(R.id.tv_title_target).setState(title)
                        view.findViewById<SortButton>(R.id.tv_title_close).setState(tv_title_close)
                        view.findViewById<SortButton>(R.id.tv_title_quote_change).setState(tv_title_quote_change)
                        view.findViewById<SortButton>(R.id.tv_title_large_trader_trade_proportion)
                            .setState(tv_title_large_trader_trade_proportion)
                        view.findViewById<SortButton>(R.id.tv_title_this_week_quote_change_total)
                            .setState(tv_title_this_week_quote_change_total)
                        view.findViewById<SortButton>(R.id.tv_title_deal_volume)
                            .setState(tv_title_deal_volume)
                    }
                    // The view model gets the field and its new state, and both lists jump to row
                    // 0 so the sorted list is shown from its first row.
                    viewModel.setSortedState(it, targetState)
                    view.findViewById<RecyclerView>(R.id.recyclerView_title).scrollToPosition(0)
                    view.findViewById<RecyclerView>(R.id.recyclerView_content).scrollToPosition(0)
                }.addTo(disposable)
        }

        // Adds the scroll-changed listener two seconds after setListeners. delay emits on RxJava's
        // computation scheduler, so observeOn moves the view work back to the main thread.
        Observable.just(Unit)
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
                    .apply {
                        viewTreeObserver.addOnScrollChangedListener(object :
                            ViewTreeObserver.OnScrollChangedListener {
                            override fun onScrollChanged() {
                                // canScrollHorizontally(1) is false once the scroll view reaches
                                // its right end. The finger hint is then hidden, and
                                // setFingerEffectDone fires only while the hint was still visible.
                                if (!view.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
                                        .canScrollHorizontally(1)
                                ) {
                                    with(view.findViewById<LinearLayout>(R.id.finger_linearLayout)) {
                                        if (visibility == View.VISIBLE) {
                                            viewModel.setFingerEffectDone()
                                        }
                                        visibility = View.GONE
                                    }
                                }
                            }

                        })
                    }
            }.addTo(disposable)
    }

    /**
     * Clears the button group and sets every header to NORMAL; view!! throws if this runs after
     * the view is destroyed.
     */
    private fun resetOrderState() {
        sortButtonGroup.reset()
        view!!.apply {
            findViewById<SortButton>(R.id.tv_title_target).setState(SortButton.State.NORMAL)
            findViewById<SortButton>(R.id.tv_title_close).setState(SortButton.State.NORMAL)
            findViewById<SortButton>(R.id.tv_title_quote_change).setState(SortButton.State.NORMAL)
            findViewById<SortButton>(R.id.tv_title_large_trader_trade_proportion)
                .setState(SortButton.State.NORMAL)
            findViewById<SortButton>(R.id.tv_title_this_week_quote_change_total)
                .setState(SortButton.State.NORMAL)
            findViewById<SortButton>(R.id.tv_title_deal_volume)
                .setState(SortButton.State.NORMAL)
        }
    }

    override fun bindData() {
        // The finger hint follows the view model's LiveData and is tied to the view lifecycle.
        viewModel.isFingerVisible.observe(viewLifecycleOwner, Observer {
            view!!.findViewById<LinearLayout>(R.id.finger_linearLayout).visibility =
                if (it) View.VISIBLE else View.GONE
        })
        // Each emitted pair is passed unchanged to both adapters, so both panes refresh with the
        // same arguments.
        LaoChienStockManger.getInstance()
            .updateItem
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                contentAdapter.updateItem(it.first, it.second)
                titleAdapter.updateItem(it.first, it.second)
            }
            .addTo(disposable)
        // The lock overlay is GONE for pro users and VISIBLE otherwise.
        AuthIdentifyService.getInstance().relayIsPro.observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view!!.findViewById<ConstraintLayout>(R.id.view_lock).visibility =
                    if (it) View.GONE else View.VISIBLE
            }
            .addTo(disposable)

        // combineLatest emits only after both streams have emitted once, then again on every new
        // value from either. The BiFunction runs only for side effects. Later rules override
        // earlier ones: pro status sets the lock, an empty list shows the empty view and hides the
        // lock, and group-edit mode hides both. Example: non-pro user, empty list, not editing
        // gives empty view VISIBLE and lock INVISIBLE.
        Observable
            .combineLatest(
                viewModel.basicInfoModels.observeOn(AndroidSchedulers.mainThread()),
                parentViewModel.groupEditViewIsVisible,
                BiFunction { items: List<BasicInfoModel>, isGroupEditVisible ->
                    titleAdapter.list = items
                    contentAdapter.list = items
                    //判斷是否是會員用來判斷要不要上鎖
                    view!!.apply {
                        if (AuthIdentifyService.getInstance().isPro) {
                            findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.INVISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.VISIBLE
                        }
                        if (items.isEmpty()) {
                            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.INVISIBLE
                        } else {
                            findViewById<View>(R.id.empty_view).visibility = View.GONE
                        }
                        //進入群組編輯模式時隱藏空清單畫面與上鎖畫面
                        if (isGroupEditVisible){
                            findViewById<View>(R.id.empty_view).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.view_lock).visibility = View.INVISIBLE
                        }
                    }

                }
            )
            .subscribe()
            .addTo(disposable)

        // When the parent reports any sort table other than BASIC_INFO, every header here goes
        // back to NORMAL.
        parentViewModel.sortedTable.subscribe {
            if (it != SortTable.BASIC_INFO) {
                resetOrderState()
            }
        }.addTo(disposable)

    }

    /**
     * ArrayList(stockIds) copies the ids into the list type newInstance takes. The detail page
     * opens at the tapped position, and the logged event name depends on isGroupStock.
     */
    private fun onAdapterItemClick(position: Int, stockIds: List<String>) {
        val stockDetailFragment = StockDetailFragment.newInstance(position, ArrayList(stockIds))
        startWithoutTabs(stockDetailFragment)
        if(isGroupStock) {
            FlurryService.logEvent("CustomGroupPage_GoToIndividualStock")
        } else {
            FlurryService.logEvent("OptionalStockPage_GoToIndividualStock")
        }
    }

    override fun onDestroyView() {
        // The slots are cleared before super.onDestroyView, which drops the array's references to
        // this view hierarchy's lists.
        mRecyclerViews[1] = null
        mRecyclerViews[0] = null
        super.onDestroyView()
    }
}
