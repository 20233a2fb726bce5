/*
 * Runs a stock search page. Typed text goes to SearchViewModel, whose LiveData streams of results,
 * history, popular stocks and the current key are drawn into two RecyclerViews, a flexbox of
 * popular-stock chips and section headers. newInstance packs credentials, style, source type and
 * callbacks into arguments. onCreate unpacks them into fields before the lazily built view model
 * first reads appId, guid, authToken and stockSourceType. Blank or non-blank input switches
 * between the history and search groups. Tapping an entry records it in history and hands
 * navigation to IGoToSingleDataPage, while tapping its icon opens a dialog obtained from
 * IAddStock.
 */
package com.privovio.cunstomgroup.page.search

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.request.GuestApiParam
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.realtimeaftermarket.MobileServiceRealTimeAfterMarketImpl as RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.closeKeyBoard
import com.privovio.cunstomgroup.logevent.search.Search
import com.privovio.cunstomgroup.model.search.SearchApi
import com.privovio.cunstomgroup.model.search.SearchProvider
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.HotSearchEntryComparator
import com.privovio.cunstomgroup.recyclerview.search.IClickSearchEntry
import com.privovio.cunstomgroup.recyclerview.search.PaddingDividerItemDecoration
import com.privovio.cunstomgroup.recyclerview.search.SearchAdapter
import com.privovio.cunstomgroup.recyclerview.search.Status
import com.privovio.cunstomgroup.stylesetting.search.SearchEditTextStyle
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import com.privovio.cunstomgroup.viewmodel.SearchViewModel
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SearchFragment : Fragment() {

    companion object {
        const val TAG = "CustomGroup_SearchFragment"

        private const val ARG_GOTO_SINGLE_DATA_PAGE = "arg_go_to_single_data_page"

        /**
         * The ApiParam is split into separate primitive entries rather than stored whole: a guest
         * writes only the appId key, and a member also writes the guid and authToken keys.
         */
        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_SEARCH_VIEW_STYLE = "arg_search_viewStyle"
        private const val ARG_I_ADD_DIALOG = "arg_i_add_stock_dialog"
        private const val ARG_IS_NEED_HANDLE_BACK_PRESS = "arg_is_need_handle_back_press"
        // 不顯示的熱門搜尋資料
        private const val ARG_EXCLUDE_HOT_SEARCH_LIST = "arg_exclude_hot_search_list"
        // 是否需要顯示熱門搜尋
        private const val ARG_IS_SHOW_POPULATE = "arg_is_show_populate"

        /**
         * Each callback and the style travel through the arguments Bundle and are read back in
         * onCreate with getParcelable, so every instance passed here has to survive that round
         * trip. Defaults give a -1 position, a default style, the stock AddEntryDialogFragment
         * factory, no back-press handling, no excluded popular entries and popular search shown.
         */
        @JvmStatic
        fun newInstance(
                // AppId;Guid;authToken
                apiParam: ApiParam,
                position: Int = -1,
                stockSourceType: StockSourceType,
                iGoToSingleDataPage: IGoToSingleDataPage?,
                searchStyle: SearchViewStyle = SearchViewStyle(),
                iAddStock: IAddStock? = AddEntryDialogFragment.Factory(),
                isNeedHandlerBackPress: Boolean = false,
                // 不顯示的熱門搜尋資料
                excludeHotSearchList: ArrayList<String> = arrayListOf(),
                // 是否需要顯示熱門搜尋
                isShowPopularSearch: Boolean = true
        ): SearchFragment {
            return SearchFragment().apply {
                arguments = bundleOf(
                        ARG_GOTO_SINGLE_DATA_PAGE to iGoToSingleDataPage,
                        ARG_POSITION to position,
                        ARG_STOCK_SOURCE_TYPE to stockSourceType.name,
                        ARG_SEARCH_VIEW_STYLE to searchStyle,
                        ARG_I_ADD_DIALOG to iAddStock,
                        ARG_IS_NEED_HANDLE_BACK_PRESS to isNeedHandlerBackPress,
                        ARG_EXCLUDE_HOT_SEARCH_LIST to excludeHotSearchList,
                        ARG_IS_SHOW_POPULATE to isShowPopularSearch
                ).apply {
                    // This when is a statement, not an expression, so an ApiParam of any other
                    // subtype writes no credential keys. onCreate then reads appId as 0 and guid
                    // and authToken as null.
                    when (apiParam) {
                        is GuestApiParam -> {
                            putInt(ARG_APPID, apiParam.appId)
                        }
                        is MemberApiParam -> {
                            putInt(ARG_APPID, apiParam.appId)
                            putString(ARG_GUID, apiParam.guid)
                            putString(ARG_AUTHTOKEN, apiParam.authToken)
                        }
                    }
                }
            }
        }
    }

    /**
     * Records which list an entry click came from. That choice selects the analytics event and the
     * isQuit flag handed to the add-stock dialog.
     */
    enum class From {
        HISTORY, SEARCH
    }

    internal var iGoToSingleDataPage: IGoToSingleDataPage? = null
    /**
     * Once arguments are read this is never null, because Bundle.getInt turns a missing key into
     * 0.
     */
    internal var appId: Int? = null
    internal var guid: String? = null
    internal var authToken: String? = null
    internal var stockSourceType = StockSourceType.TW
    /**
     * A value of -1 means no position was given. It is passed unchanged to the add-stock dialog
     * factory.
     */
    private var autoSelectPosition: Int = -1
    private lateinit var searchViewStyle: SearchViewStyle
    private var iAddStock: IAddStock? = null
    private var isNeedHandlerBackPress: Boolean = false

    private val searchImpl: RealTimeAfterMarketWeb by inject()

    /**
     * The parameter block runs only on first access, which comes in onViewCreated or in a back
     * press, both after onCreate has filled appId, guid, authToken and stockSourceType. Reading it
     * earlier would build the view model with empty credentials and the TW default.
     */
    private val searchViewModel: SearchViewModel by viewModel {
        val outputGuid = guid.orEmpty()
        // A MemberApiParam is always built here, even for guests. A guest gets an empty guid and
        // token, and a missing appId becomes 0. The lambda lets the view model supply the history
        // database and dispatcher when it builds the SearchProvider for this guid.
        parametersOf(
                MemberApiParam(appId ?: 0, outputGuid, authToken.orEmpty()),
                { historyDataBase: SearchHistoryDataBase, coroutineDispatcher: CoroutineDispatcher ->
                    SearchProvider.getInstance(
                            outputGuid,
                            SearchApi(searchImpl),
                            historyDataBase.searchDao(),
                            coroutineDispatcher
                    )
                },
                stockSourceType
        )
    }

    private lateinit var searchTouchDetector: GestureDetectorCompat
    private lateinit var searchAdapter: SearchAdapter
    private lateinit var searchHistoryAdapter: SearchAdapter

    /**
     * Names of popular-search entries to leave out. They are forwarded unchanged to
     * getPopularStocks.
     */
    private var excludeHotSearchList = arrayListOf<String>()

    // 是否需要顯示熱門搜尋
    private var isShowPopularSearch: Boolean = true

    internal fun getSearchImpl(): RealTimeAfterMarketWeb {
        return searchImpl
    }

    internal fun getSearchViewModel(): SearchViewModel {
        return searchViewModel
    }

    /**
     * Arguments must be read here, before onViewCreated, because initRecyclerView, initStyle and
     * the view-model factory all depend on these fields. searchViewStyle is lateinit and is
     * assigned only inside this block.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            iGoToSingleDataPage = getParcelable(ARG_GOTO_SINGLE_DATA_PAGE)
            appId = getInt(ARG_APPID)
            guid = getString(ARG_GUID)
            authToken = getString(ARG_AUTHTOKEN)
            // valueOf throws IllegalArgumentException for a name that matches no constant. A
            // missing key falls back to TW.
            stockSourceType = StockSourceType.valueOf(
                    getString(ARG_STOCK_SOURCE_TYPE) ?: StockSourceType.TW.name
            )
            // Explicit -1 default, because a plain getInt would return 0, which would look like a
            // real position.
            autoSelectPosition = getInt(ARG_POSITION, -1)
            searchViewStyle = getParcelable(ARG_SEARCH_VIEW_STYLE) ?: SearchViewStyle()
            iAddStock = getParcelable(ARG_I_ADD_DIALOG)
            isNeedHandlerBackPress = getBoolean(ARG_IS_NEED_HANDLE_BACK_PRESS)
            // A missing list becomes empty, so the later getPopularStocks call never receives
            // null.
            excludeHotSearchList = getStringArrayList(ARG_EXCLUDE_HOT_SEARCH_LIST)
                ?: arrayListOf()
            // 是否需要顯示熱門搜尋
            isShowPopularSearch = getBoolean(ARG_IS_SHOW_POPULATE)
        }

        // The callback is registered with this fragment as its lifecycle owner, so it intercepts
        // back presses only while the fragment is at least started and is dropped when the
        // fragment is destroyed.
        if (isNeedHandlerBackPress) {
            val callback = object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    // Handle the back button event
                    if (getSearchViewModel().hasDataChange()) {
                        // RESULT_OK tells the launching activity that the view model reports
                        // changed data, so it can reload. Otherwise RESULT_CANCELED is set. Both
                        // branches finish the activity with its exit transition.
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finishAfterTransition()
                    } else {
                        requireActivity().setResult(Activity.RESULT_CANCELED)
                        requireActivity().finishAfterTransition()
                    }
                }
            }
            // Only fragments built with isNeedHandlerBackPress true take over back, so otherwise
            // the host activity's own back handling applies.
            requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged on every view creation, so returning from the back stack logs another page entry.
        AnalyticAdapter.logEvent(Search.pageIn())
        searchTouchDetector = GestureDetectorCompat(requireContext(), searchGestureListener)

        // Touch handling, the text watcher, adapters and styling must all exist before the
        // observers below fire, because LiveData delivers any stored value as soon as the owner is
        // started.
        setTouchDetect()

        initEditText()
        initRecyclerView()
        initStyle()
        // Each new result list scrolls back to the top, so a fresh query never opens partway down
        // the previous list.
        getSearchViewModel().searchResult.observe(viewLifecycleOwner, Observer {
            searchAdapter.onResultChange(it)
            view.findViewById<RecyclerView>(R.id.search_recyclerView).scrollToPosition(0)
        })
        // The history header is restyled and its clear handler is reattached on every history
        // emission, not just once.
        getSearchViewModel().searchHistory.observe(viewLifecycleOwner, Observer {
            searchHistoryAdapter.onHistory(it)
            inflateHistoryHeader()
        })
        getSearchViewModel().hotSearchList.observe(viewLifecycleOwner, Observer {
            dealHotSearchList(it)
        })
        // A new key first retitles the result header and empties the result list, so stale results
        // vanish until searchResult delivers the new ones.
        getSearchViewModel().searchKey.observe(viewLifecycleOwner, Observer {
            inflateSearchHeader(it)
            searchAdapter.onResultChange(emptyList())
        })
        getSearchViewModel().customGroupError.observe(viewLifecycleOwner, CustomGroupErrorObserver(this))

        // The custom group list is requested every time a view is created.
        getSearchViewModel().fetchCustomGroupFromServer()
        // 只有台股需顯示熱門搜尋
        if (stockSourceType == StockSourceType.TW && isShowPopularSearch) {
            // Popular stocks are fetched only for TW sources when popular search is enabled. The
            // guest check requires both authToken and guid. For example, a guest fragment has guid
            // null, so GuestApiParam(appId) is sent.
            getSearchViewModel().getPopularStocks(
                    when {
                        authToken != null && guid != null -> {
                            MemberApiParam(appId ?: 0, guid.orEmpty(), authToken.orEmpty())
                        }
                        else -> {
                            GuestApiParam(appId ?: 0)
                        }
                    },
                    excludeHotSearchList
            )
        }
        // 不顯示熱門搜尋
        if (!isShowPopularSearch) {
            // The title is looked up from the container's rootView, so the search covers the whole
            // window hierarchy rather than only the container.
            requireView().findViewById<FrameLayout>(R.id.hot_search_title_container_frameLayout)
                    .rootView.findViewById<TextView>(R.id.hot_search_result_title_textView)
                    .isVisible = false
            requireView().findViewById<FrameLayout>(R.id.hot_search_title_container_frameLayout)
                    .layoutParams
            // Collapsing the container's height to 0 removes its space from the layout, beyond
            // hiding the title text.
            requireView().findViewById<FrameLayout>(R.id.hot_search_title_container_frameLayout)
                    .updateLayoutParams {
                        height = 0
                    }
        }
    }

    override fun onDestroyView() {
        // The scroll listener is a fragment field that outlives each view, so it is detached from
        // both lists before the view goes away.
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
                .removeOnScrollListener(searchScrollListener)
        requireView().findViewById<RecyclerView>(R.id.search_history_recyclerView)
                .removeOnScrollListener(searchScrollListener)

        super.onDestroyView()
    }

    /**
     * Taps on the page background and on both section headers close the soft keyboard. The lists
     * are handled separately because their children take the touches.
     */
    private fun setTouchDetect() {
        requireView().findViewById<ConstraintLayout>(R.id.search_container_constraintLayout).setOnClickListener {
            requireActivity().closeKeyBoard()
        }
        requireView().findViewById<FrameLayout>(R.id.hot_search_title_container_frameLayout).setOnClickListener {
            requireActivity().closeKeyBoard()
        }
        requireView().findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout).setOnClickListener {
            requireActivity().closeKeyBoard()
        }

        // Every touch on the history list goes to the gesture detector. The listener consumes the
        // event only when the detector reports a handled gesture, which here is a single tap-up.
        requireView().findViewById<RecyclerView>(R.id.search_history_recyclerView)
                .setOnTouchListener { v, event ->
                    if (searchTouchDetector.onTouchEvent(event)) {
                        // The listener returns performClick's result. A false return from either
                        // path lets the RecyclerView carry on with its own scrolling and item
                        // clicks.
                        v.performClick()
                    } else {
                        false
                    }
                }

        requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
                .setOnTouchListener { v, event ->
                    if (searchTouchDetector.onTouchEvent(event)) {
                        v.performClick()
                    } else {
                        false
                    }
                }


        // Clearing the text fires afterTextChanged with blank input, which hides the clear icon
        // and switches back to history.
        requireView().findViewById<View>(R.id.search_clear_touch_view).setOnClickListener {
            requireView().findViewById<EditText>(R.id.search_editText).text.clear()
        }

        // Both lists share one listener instance, which onDestroyView removes.
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
                .addOnScrollListener(searchScrollListener)
        requireView().findViewById<RecyclerView>(R.id.search_history_recyclerView)
                .addOnScrollListener(searchScrollListener)
    }

    /**
     * The keyboard closes as soon as the user starts dragging either list. Settling and idle
     * states are ignored.
     */
    private val searchScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    requireActivity().closeKeyBoard()
                }
            }
        }
    }

    private val searchGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Returning true marks the single tap as handled, which makes the list touch listeners
        // call performClick.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            requireActivity().closeKeyBoard()
            return true
        }
    }

    /**
     * The search and history groups are kept mutually exclusive. The popular-search group follows
     * the same flag.
     */
    private fun setVisibilityToGroup(isSearch: Boolean) {
        if (isSearch) {
            requireView().findViewById<Group>(R.id.search_group).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.search_history_group).visibility = View.GONE
        } else {
            requireView().findViewById<Group>(R.id.search_group).visibility = View.GONE
            requireView().findViewById<Group>(R.id.search_history_group).visibility = View.VISIBLE
        }
        setHotSearchGroupVisibility(isSearch = isSearch)
    }

    /**
     * 控制熱門搜尋的可視狀態
     */
    private fun setHotSearchGroupVisibility(isSearch: Boolean) {
        // 判斷是否需要顯示熱門搜尋的區塊, 只有台股有支援熱門搜尋
        if (stockSourceType == StockSourceType.US) {
            // US sources always hide popular search, whatever the input.
            requireView().findViewById<Group>(R.id.hot_search_history_group).visibility =
                    View.GONE
            return
        }
        // Any other source type shows popular search only while not searching, so it sits next to
        // history and disappears when results show.
        requireView().findViewById<Group>(R.id.hot_search_history_group).visibility =
                if (isSearch) View.GONE else View.VISIBLE
    }

    private fun initEditText() {
        requireView().findViewById<EditText>(R.id.search_editText).addTextChangedListener(object : TextWatcher {
            // The watcher runs on every edit, so each keystroke with non-blank text starts a new
            // search.
            override fun afterTextChanged(text: Editable?) {
                text?.apply {
                    when {
                        // Whitespace-only text counts as blank. For example, typing two spaces
                        // shows history and the search is not called.
                        isBlank() -> {
                            setEditClearVisibility(View.GONE)
                            setVisibilityToGroup(false)
                        }
                        else -> {
                            // Groups are switched before the search call, so the search area is
                            // already visible when searchKey and searchResult emit.
                            setVisibilityToGroup(true)
                            setEditClearVisibility(View.VISIBLE)
                            // The full text is sent as typed, spaces included. For example, "
                            // 2330" is searched with its leading space.
                            getSearchViewModel().search(toString())
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<EditText>(R.id.search_editText).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // The keyboard's search key runs the same query again even though the watcher has
                // already sent it. Returning true consumes the action.
                EditorInfo.IME_ACTION_SEARCH -> {
                    getSearchViewModel().search(v.text.toString())
                    true
                }
                else -> {
                    false
                }
            }
        }
    }

    /**
     * The icon and its larger touch target are always shown or hidden together, so the clear area
     * can never be tapped while invisible.
     */
    private fun setEditClearVisibility(visibility: Int) {
        requireView().let { view ->
            view.findViewById<ImageView>(R.id.search_clear_imageView).visibility = visibility
            view.findViewById<View>(R.id.search_clear_touch_view).visibility = visibility
        }
    }

    /**
     * Every color comes from searchViewStyle resource IDs and is resolved against the current
     * context on each call.
     */
    private fun inflateHistoryHeader() {
        //set history title color
        requireView().findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout)
                .findViewById<TextView>(R.id.search_history_title_textView)
                .setTextColor(
                        ContextCompat.getColor(requireContext(), searchViewStyle.historyTitleTextColor)
                )
        requireView().findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout)
                .findViewById<ImageView>(R.id.garbage_imageView)
                .imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), searchViewStyle.historyClearIconColor)
        )
        //set history bg color
        requireView().findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout)
                .findViewById<ConstraintLayout>(R.id.history_title_container_constraintLayout)
                .setBackgroundColor(
                        ContextCompat.getColor(requireContext(), searchViewStyle.historyTitleBackgroundColor)
                )
        // setOnClickListener replaces any earlier listener, so repeated history emissions leave
        // one handler. The safe call skips wiring when the touch view is absent.
        requireView().findViewById<FrameLayout>(R.id.search_history_title_container_frameLayout)
                .findViewById<View>(R.id.garbage_touch_view)
                ?.setOnClickListener {
                    AnalyticAdapter.logEvent(Search.clickClearHistory())
                    getSearchViewModel().clearHistory()
                }

    }

    /**
     * Both lookups rely on the layout_search_result_title include. The key is inserted into the
     * formatted title string.
     */
    private fun inflateSearchHeader(searchKey: String?) {
        val backgroundColor =
                ContextCompat.getColor(requireContext(), searchViewStyle.searchResultTitleBackgroundColor)
        val textColor =
                ContextCompat.getColor(requireContext(), searchViewStyle.searchResultTitleTextColor)

        requireView().findViewById<View>(R.id.layout_search_result_title).setBackgroundColor(backgroundColor)
        requireView().findViewById<View>(R.id.layout_search_result_title)
                .findViewById<TextView>(R.id.search_result_textView)
                .apply {
                    setTextColor(textColor)
                    // The key is passed as a format argument to the title string resource.
                    text = getString(R.string.custom_group_kit_search_page_search_result_title, searchKey)
                }
    }

    private fun dealHotSearchList(entryList: List<HotSearchEntry>) {
        // An empty list returns before removeAllViews, so chips from an earlier non-empty emission
        // stay on screen.
        if (entryList.isEmpty()) return
        requireView().findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout)
            .removeAllViews()
        // Chips are rebuilt from scratch in the order HotSearchEntryComparator gives, not the
        // order received.
        val sortedEntryList = entryList.sortedWith(HotSearchEntryComparator())
        val inflater = LayoutInflater.from(requireContext())
        val topThreeDrawable =
                ContextCompat.getDrawable(requireContext(), searchViewStyle.popularStockCellStyle.topThreeIcon)
        val backgroundColor =
                ContextCompat.getColor(requireContext(), searchViewStyle.popularStockCellStyle.backgroundColor)
        val textColor = ContextCompat.getColor(requireContext(), searchViewStyle.popularStockCellStyle.textColor)

        // Each chip is inflated with the flexbox as parent so its layout params come from the
        // flexbox, but attachToRoot is false, so it is added explicitly at the end of each pass.
        sortedEntryList.forEach { entry ->
            val view = inflater.inflate(R.layout.layout_hot_search_flexbox,
                                        requireView().findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout),
                                        false)

            // Any rank of 3 or below gets the badge, which covers ranks 1, 2 and 3 and also any
            // zero or negative rank.
            if (entry.rank <= 3) {
                view.findViewById<ImageView>(R.id.top_three_imageView)
                        .apply {
                            isVisible = true
                            setImageDrawable(topThreeDrawable)
                        }
            }
            // The chip keeps its own background shape and only its tint is changed.
            view.setBackgroundTintList(ColorStateList.valueOf(backgroundColor))

            view.findViewById<TextView>(R.id.hot_search_title_textView)
                .apply {
                    text = entry.name
                    setTextColor(textColor)
                }
            view.setOnClickListener {
                AnalyticAdapter.logEvent(Search.clickPopularStock())
                // The history entry is written before navigating, so it is in place for the
                // history list when this page is shown again.
                getSearchViewModel().addHistory(entry.key, entry.name, entry.marketType)
                iGoToSingleDataPage?.onClick(requireActivity(), entry.key, entry.name)
            }
            requireView().findViewById<FlexboxLayout>(R.id.hot_search_flexboxLayout)
                .addView(view)
        }
    }

    private fun initRecyclerView() {
        // The add-stock icon is offered only when a dialog factory was passed in.
        val canShowAddStock = iAddStock != null

        // Each adapter gets its own callback tagged with its source list. That tag alone decides
        // the analytics event and the dialog's isQuit flag.
        searchAdapter = SearchAdapter(
                mutableListOf(),
                SearchClickEntryCallback(From.SEARCH),
                searchViewStyle,
                canShowAddStock
        )
        searchHistoryAdapter = SearchAdapter(
                mutableListOf(),
                SearchClickEntryCallback(From.HISTORY),
                searchViewStyle,
                canShowAddStock
        )

        // A color of 0 means no resource, so the search list divider keeps the drawable's own
        // color.
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
            .settingRecyclerView(
                adapter = searchAdapter,
                decorationShape = R.drawable.shape_search_itemdecoration,
                decorationColor = 0
            )

        // The history divider is tinted with the style's divideLineColor.
        requireView().findViewById<RecyclerView>(R.id.search_history_recyclerView)
            .settingRecyclerView(
                adapter = searchHistoryAdapter,
                decorationShape = R.drawable.shape_search_history_itemdecoration,
                decorationColor = searchViewStyle.historyCellStyle.divideLineColor
            )
    }

    /**
     * Configures one list: a vertical linear layout, the adapter, and a padded divider whose shape
     * and optional tint come from the caller.
     */
    private fun RecyclerView.settingRecyclerView(
            adapter: RecyclerView.Adapter<*>,
            @DrawableRes decorationShape: Int,
            @ColorRes decorationColor: Int
    ) {
        layoutManager = LinearLayoutManager(requireContext())
        this.adapter = adapter
        // The decoration starts from shape_search_itemdecoration and is then given
        // decorationShape, so the caller's shape wins whenever it loads.
        PaddingDividerItemDecoration(
                requireContext(),
                R.drawable.shape_search_itemdecoration,
                DividerItemDecoration.VERTICAL
        ).apply {
            ContextCompat.getDrawable(
                    requireContext(),
                    decorationShape
            )?.let { drawable ->
                if (decorationColor != 0) {
                    // The tint is applied only for a nonzero color, because 0 is not a valid color
                    // resource for getColor.
                    drawable.setTint(
                            ContextCompat.getColor(
                                    requireContext(),
                                    decorationColor
                            )
                    )
                }
                // If decorationShape cannot be loaded, the let block is skipped and the
                // constructor's drawable stays.
                setDrawable(drawable)
            }
            (this@SearchFragment.resources.getDimension(R.dimen.search_itemDecoration_padding).toInt()).let {
                // getDimension returns pixels as a float and toInt truncates. For example, 16.8px
                // becomes 16 on both sides.
                setPaddingLeft(it)
                setPaddingRight(it)
            }
        }.let {
            // Called once per list per view creation, so a rebuilt view gets exactly one divider
            // per list.
            this@settingRecyclerView.addItemDecoration(it)
        }
    }

    /**
     * Applies searchViewStyle to the page, edit text, popular-search header and zone, clear icon
     * and both list backgrounds.
     */
    private fun initStyle() {
        //set search page bg color
        requireView().findViewById<ConstraintLayout>(R.id.search_container_constraintLayout)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.backgroundColor)
            )
        //set search edit color
        requireView().findViewById<EditText>(R.id.search_editText)
            .apply {
                SearchEditTextStyle.appendStyleToView(
                    this,
                    searchViewStyle.searchEditTextStyle
                )
            }
        //set popular search title color
        requireView().findViewById<TextView>(R.id.hot_search_result_title_textView)
            .setTextColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.popularSearchTitleTextColor)
            )
        //set popular search title bg
        requireView().findViewById<ConstraintLayout>(R.id.popular_title_container_constraintLayout)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.popularSearchTitleBackgroundColor)
            )
        //set search clear icon
        requireView().findViewById<ImageView>(R.id.search_clear_imageView)
            .apply {
                setImageResource(
                    searchViewStyle.searchEditTextStyle.inputClearIcon
                )
            }
        //set popular search bg
        requireView().findViewById<View>(R.id.popular_zone_background_view)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.popularSearchBackgroundColor)
            )
        // set search history recyclerView 背景顏色
        requireView().findViewById<RecyclerView>(R.id.search_history_recyclerView)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.historyBackgroundColor)
            )
        // set search recyclerView 背景顏色
        requireView().findViewById<RecyclerView>(R.id.search_recyclerView)
            .setBackgroundColor(
                ContextCompat.getColor(requireContext(), searchViewStyle.searchBackgroundColor)
            )
        // Here any character, even a space, counts as searching, while the text watcher treats
        // whitespace-only text as blank.
        setHotSearchGroupVisibility(isSearch = requireView().findViewById<EditText>(R.id.search_editText)
                                        .text.isNotEmpty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up button goes through the activity's back handling, so the callback
                // registered in onCreate, when present, sets the result and finishes.
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * An inner class, so every click can reach the fragment's view model, navigation callback and
     * autoSelectPosition.
     */
    private inner class SearchClickEntryCallback(
            private val from: From
    ) : IClickSearchEntry {

        /**
         * Only the analytics event depends on the source. Adding to history and navigating happen
         * the same way for both lists.
         */
        override fun onClick(
                name: String,
                key: String,
                marketType: Int
        ) {
            when (from) {
                From.HISTORY -> AnalyticAdapter.logEvent(Search.clickHistoryStock())
                From.SEARCH -> AnalyticAdapter.logEvent(Search.clickSearchStock())
            }

            getSearchViewModel().addHistory(key, name, marketType)
            // Navigation is skipped when no IGoToSingleDataPage was supplied, but the history
            // entry is still added.
            iGoToSingleDataPage?.onClick(
                    requireActivity(),
                    key,
                    name
            )

        }

        override fun onImageClick(status: Status, key: String, name: String, marketType: Int) {
            // Dialogs opened from history get isQuit true and dialogs from search results get
            // false. The flag's meaning is left to the dialog factory.
            val isQuit: Boolean
            when (from) {
                From.HISTORY -> {
                    AnalyticAdapter.logEvent(Search.clickAddStockFromHistory())
                    isQuit = true
                }
                From.SEARCH -> {
                    AnalyticAdapter.logEvent(Search.clickAddStockFromSearch())
                    // A null factory, or a factory returning null, means no dialog is shown. The
                    // tag passed to show identifies the dialog in parentFragmentManager.
                    isQuit = false
                }
            }
            // open custom dialog
            iAddStock?.getAddStockDialogFragment(
                    isQuit,
                    key,
                    name,
                    marketType,
                    autoSelectPosition
            )?.show(parentFragmentManager,
                    "AddEntryDialogFragment")
        }
    }
}
