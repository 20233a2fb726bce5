/*
 * Hosts the stock search screen. Callers build an Intent through the createIntent overloads, which
 * fill in defaults and pack every setting as an extra. onCreate unpacks those extras and styles
 * the toolbar. It places a SearchFragment in the container only when a member guid and auth token
 * are both present. Showing the fragment also stores the MemberApiParam that the lazy
 * customGroupProvider needs, so the provider stays null for guest launches. Picks that arrive
 * through IAddEntryToCustomGroup are logged by their source and then added to the group on
 * lifecycleScope.
 */
package com.privovio.cunstomgroup.page.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.privovio.android_analytics.logEvent
import com.privovio.android_backend.request.ApiParam
import com.privovio.android_backend.request.GuestApiParam
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.customgroup.MobileServiceCustomGroupImpl as CustomGroupWeb
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.ext.closeKeyBoard
import com.privovio.cunstomgroup.logevent.search.Search
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

/**
 * 搜尋股票頁面
 */
class SearchActivity : AppCompatActivity(), IAddEntryToCustomGroup {

    /**
     * Set only by showFragment, so it stays null when the intent lacks a guid or auth token.
     */
    private var apiParam: MemberApiParam? = null

    /**
     * Built once, on first access. A lazy keeps its first result, so reading this before
     * showFragment sets apiParam would fix it at null for the activity's life. When apiParam is
     * present, it wraps a Koin-supplied CustomGroupWeb in a CustomGroupApi with the member params.
     */
    internal val customGroupProvider: CustomGroupProvider? by lazy {
        apiParam?.let {
            val customGroupWeb: CustomGroupWeb = getKoin().get()
            val customGroupApi = CustomGroupApi(it, customGroupWeb)
            CustomGroupProvider(customGroupApi)
        }
    }

    /**
     * Must be assigned before setToolbar runs, because reading a lateinit early throws. Both
     * onCreate branches assign it first.
     */
    private lateinit var searchViewStyle: SearchViewStyle

    companion object {

        //<editor-fold desc="Parameter">
        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_GOTO_SINGLE_DATA_PAGE = "arg_go_to_single_data_page"
        private const val ARG_SEARCH_VIEW_STYLE = "arg_search_viewStyle"
        private const val ARG_I_ADD_DIALOG = "arg_i_add_stock_dialog"

        /**
         * 排除不搜尋股票清單
         */
        private const val ARG_EXCLUDE_HOT_SEARCH_LIST = "arg_exclude_hot_search_list"

        /**
         * 熱門搜尋是否顯示
         */
        private const val ARG_IS_SHOW_POPULATE = "arg_is_show_populate"
        //</editor-fold>

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?
        ): Intent {
            // Each shorter createIntent forwards to the next longer one, adding one default. Here
            // the default is position -1.
            return createIntent(context, apiParam, -1, stockSourceType, iGoToSingleDataPage)
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?
        ): Intent {
            // Defaults the style to a plain SearchViewStyle.
            return createIntent(
                context, apiParam, position, stockSourceType, iGoToSingleDataPage,
                SearchViewStyle()
            )
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?,
            searchStyle: SearchViewStyle
        ): Intent {
            // Defaults the add handler to an AddEntryDialogFragment.Factory.
            return createIntent(
                context,
                apiParam,
                position,
                stockSourceType,
                iGoToSingleDataPage,
                searchStyle,
                AddEntryDialogFragment.Factory()
            )
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?,
            searchStyle: SearchViewStyle,
            addStock: IAddStock?
        ): Intent {
            // Defaults to an empty exclusion list.
            return createIntent(
                context,
                apiParam,
                position,
                stockSourceType,
                iGoToSingleDataPage,
                searchStyle,
                addStock,
                arrayListOf()
            )
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?,
            searchStyle: SearchViewStyle,
            iAddStock: IAddStock?,
            excludeHotSearchList: ArrayList<String>
        ): Intent {
            // Defaults popular search to shown.
            return createIntent(
                context,
                apiParam,
                position,
                stockSourceType,
                iGoToSingleDataPage,
                searchStyle,
                iAddStock,
                excludeHotSearchList,
                true
            )
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: ApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            iGoToSingleDataPage: IGoToSingleDataPage?,
            searchStyle: SearchViewStyle,
            iAddStock: IAddStock?,
            excludeHotSearchList: ArrayList<String>,
            isShowPopularSearch: Boolean
        ): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(ARG_GOTO_SINGLE_DATA_PAGE, iGoToSingleDataPage)
            intent.putExtra(ARG_POSITION, position)
            // Stored by enum name and rebuilt with valueOf in onCreate, so the stored string must
            // match a StockSourceType constant when it is read back.
            intent.putExtra(ARG_STOCK_SOURCE_TYPE, stockSourceType.name)
            intent.putExtra(ARG_SEARCH_VIEW_STYLE, searchStyle)
            intent.putExtra(ARG_I_ADD_DIALOG, iAddStock)
            intent.putStringArrayListExtra(
                ARG_EXCLUDE_HOT_SEARCH_LIST,
                excludeHotSearchList
            )
            intent.putExtra(ARG_IS_SHOW_POPULATE, isShowPopularSearch)

            // Only member params carry guid and authToken. A guest intent gets just appId, and
            // onCreate then shows no fragment. Any other ApiParam subtype adds no credentials at
            // all.
            when (apiParam) {
                is GuestApiParam -> {
                    intent.putExtra(ARG_APPID, apiParam.appId)
                }

                is MemberApiParam -> {
                    intent.putExtra(ARG_APPID, apiParam.appId)
                    intent.putExtra(ARG_GUID, apiParam.guid)
                    intent.putExtra(ARG_AUTHTOKEN, apiParam.authToken)
                }
            }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setTitle("")
        // The trailing ?: branch runs only when intent is null. This block ends in an if used as a
        // statement, so it yields Unit and never null.
        intent?.let { intent ->

            val goToSingleDataPage: IGoToSingleDataPage? =
                intent.getParcelableExtra(
                    ARG_GOTO_SINGLE_DATA_PAGE
                )
            // A missing type falls back to TW. An unknown name makes valueOf throw
            // IllegalArgumentException.
            val stockSourceType: StockSourceType =
                StockSourceType.valueOf(
                    intent.getStringExtra(ARG_STOCK_SOURCE_TYPE)
                        ?: StockSourceType.TW.name
                )

            // -1 matches the value the shortest createIntent passes when no position is given.
            val position = intent.getIntExtra(ARG_POSITION, -1)

            searchViewStyle = intent.getParcelableExtra<SearchViewStyle>(
                ARG_SEARCH_VIEW_STYLE
            ) ?: SearchViewStyle()

            // A null here is passed on unchanged; this side substitutes no default handler.
            val addStock = intent.getParcelableExtra<IAddStock?>(ARG_I_ADD_DIALOG)

            val excludeHotSearchList = intent.getStringArrayListExtra(
                ARG_EXCLUDE_HOT_SEARCH_LIST
            ) ?: arrayListOf()

            val isShowPopularSearch: Boolean =
                intent.getBooleanExtra(ARG_IS_SHOW_POPULATE, true)

            // appId defaults to 0 when the extra is absent, as it is for intents built with
            // neither credential.
            val appId = intent.getIntExtra(ARG_APPID, 0)
            val guid = intent.getStringExtra(ARG_GUID)
            val authToken = intent.getStringExtra(ARG_AUTHTOKEN)

            // Runs only after searchViewStyle is set, because it reads the style's colors and
            // title.
            setToolbar()
            // Both credentials are required. If either is missing, the screen shows only the
            // toolbar and customGroupProvider stays null. Adds then do nothing, and
            // getCustomGroupData returns an empty list.
            if (guid != null && authToken != null) {
                showFragment(
                    appId = appId,
                    guid,
                    authToken,
                    position,
                    stockSourceType,
                    goToSingleDataPage,
                    addStock,
                    excludeHotSearchList,
                    isNeedToShowPopularSearch = isShowPopularSearch
                )
            }
        } ?: let {
            searchViewStyle = SearchViewStyle()
            setToolbar()
        }
    }

    private fun showFragment(
        appId: Int,
        guid: String,
        authToken: String,
        position: Int,
        stockSourceType: StockSourceType,
        goToSingleDataPage: IGoToSingleDataPage?,
        addStock: IAddStock?,
        excludeHotSearchList: ArrayList<String>,
        isNeedToShowPopularSearch: Boolean
    ) {

        // Saved to apiParam before the fragment is created, so the lazy provider finds it on first
        // use.
        val memberApiParam = MemberApiParam(appId, guid, authToken).also {
            apiParam = it
        }

        val searchFragment = SearchFragment.newInstance(
            apiParam = memberApiParam,
            position = position,
            stockSourceType = stockSourceType,
            iGoToSingleDataPage = goToSingleDataPage,
            searchStyle = searchViewStyle,
            iAddStock = addStock,
            isNeedHandlerBackPress = true,
            excludeHotSearchList,
            isNeedToShowPopularSearch
        )
        // replace removes any fragment already in the container. A repeated onCreate therefore
        // leaves a single SearchFragment under this tag.
        supportFragmentManager.beginTransaction().replace(
            R.id.search_fragmentContainerView,
            searchFragment,
            "CustomGroup_SearchFragment"
        ).commit()
    }

    private fun setToolbar() {

        // set back picture
        val backImage = ContextCompat.getDrawable(this, R.drawable.ic_back)?.apply {
            // backImageColor and titleColor are color resource ids resolved through
            // ContextCompat.getColor. A raw ARGB value here would fail the resource lookup.
            setTint(ContextCompat.getColor(this@SearchActivity, searchViewStyle.backImageColor))
        }
        findViewById<Toolbar>(R.id.search_toolbar).navigationIcon = backImage

        findViewById<Toolbar>(R.id.search_toolbar).setNavigationOnClickListener {
            // The back arrow goes through onBackPressed, so it behaves like the system back key.
            onBackPressed()
        }

        // set touch close keyboard
        findViewById<Toolbar>(R.id.search_toolbar).setOnClickListener {
            closeKeyBoard(this)
        }

        // set title
        findViewById<TextView>(R.id.toolbar_title_textView).text = searchViewStyle.title
        findViewById<TextView>(R.id.toolbar_title_textView).setTextColor(
            ContextCompat.getColor(
                this,
                searchViewStyle.titleColor
            )
        )
    }

    /**
     * Logs which source the pick came from, then adds the stock asynchronously. commName and
     * marketType are not used here.
     */
    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        if (isFromHistory) {
            logEvent(Search.addStockSuccessFromHistory())
        } else {
            logEvent(Search.addStockSuccessFromSearch())
        }
        // lifecycleScope cancels the add if the activity is destroyed first. With no provider, the
        // call does nothing.
        lifecycleScope.launch { addStockToGroup(docNo, commKey) }
    }

    override fun getCustomGroupData(): List<CustomGroupData> {
        // Falls back to an empty list when no provider exists, as on a guest launch.
        return customGroupProvider?.getCacheData() ?: emptyList()
    }
}
