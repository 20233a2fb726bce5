/*
 * Hosts the editing of custom groups, with CustomGroupOperationViewModel doing the work. onCreate
 * reads member parameters, source type, style and dialog factories from the intent, then observes
 * the view model. Every group list it emits refills the per-group stock pages and rebuilds the
 * group rows, and every error shows a toast and an error image. Row actions, the add dialog and
 * the return from search all go through the view model, whose change flag sets the result code
 * when the page closes.
 */
package com.privovio.cunstomgroup.page.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.pageadapter.EditCustomGroupStockListPagerAdapter
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Edits the custom groups: the stocks tab shows one page per group (move up, move to another
 * group, delete), the groups tab renames, moves up, deletes and adds groups. Finishes with
 * RESULT_OK when anything changed.
 */
class EditCustomGroupActivity : AppCompatActivity() {

    /**
     * Extra keys are shared by createIntent and onCreate. REQUEST_SEARCH marks the result that
     * comes back from the search page.
     */
    companion object {
        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_SEARCH_STOCK = "arg_search_stock"
        private const val ARG_VIEW_STYLE = "arg_view_style"
        private const val ARG_TRANSFER_STOCK = "arg_transfer_stock"
        private const val REQUEST_SEARCH = 120

        /**
         * The member parameters travel as three separate extras and are rebuilt in onCreate. The
         * source type travels by enum name, and the style and both factories travel as Parcelable
         * extras.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            apiParam: MemberApiParam,
            position: Int,
            stockSourceType: StockSourceType,
            searchStock: ISearchStock,
            viewStyle: EditCustomGroupViewStyle,
            transferStock: ITransferStock
        ): Intent = Intent(context, EditCustomGroupActivity::class.java)
            .putExtra(ARG_APPID, apiParam.appId)
            .putExtra(ARG_GUID, apiParam.guid)
            .putExtra(ARG_AUTHTOKEN, apiParam.authToken)
            .putExtra(ARG_POSITION, position)
            .putExtra(ARG_STOCK_SOURCE_TYPE, stockSourceType.name)
            .putExtra(ARG_SEARCH_STOCK, searchStock)
            .putExtra(ARG_VIEW_STYLE, viewStyle)
            .putExtra(ARG_TRANSFER_STOCK, transferStock)
    }

    /**
     * The view model's Koin parameters read apiParam and stockSourceType, so both must be assigned
     * before viewModel is first touched.
     */
    private lateinit var apiParam: MemberApiParam
    private lateinit var stockSourceType: StockSourceType
    private lateinit var viewStyle: EditCustomGroupViewStyle
    /**
     * Null when the caller passed none; the search button then does nothing.
     */
    private var searchStock: ISearchStock? = null
    /**
     * The page to open once the groups arrive; it is reset to -1 after use.
     */
    private var initPosition = -1

    /**
     * Resolved lazily on first access. The parameter order must match how the view model
     * definition in the Koin module destructures them.
     */
    private val viewModel: CustomGroupOperationViewModel by viewModel {
        parametersOf(apiParam, stockSourceType)
    }

    private lateinit var pagerAdapter: EditCustomGroupStockListPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing extras fall back to app id 0 and empty strings rather than failing.
        apiParam = MemberApiParam(
            intent.getIntExtra(ARG_APPID, 0),
            intent.getStringExtra(ARG_GUID).orEmpty(),
            intent.getStringExtra(ARG_AUTHTOKEN).orEmpty()
        )
        // valueOf throws IllegalArgumentException for a name that isn't an enum constant; a
        // missing extra means TW.
        stockSourceType = StockSourceType.valueOf(
            intent.getStringExtra(ARG_STOCK_SOURCE_TYPE) ?: StockSourceType.TW.name
        )
        viewStyle = intent.getParcelableExtra(ARG_VIEW_STYLE) ?: EditCustomGroupViewStyle()
        searchStock = intent.getParcelableExtra(ARG_SEARCH_STOCK)
        initPosition = intent.getIntExtra(ARG_POSITION, -1)
        // When the caller passes no transfer factory, the default transfer dialog factory is used.
        val transferStock: ITransferStock = intent.getParcelableExtra(ARG_TRANSFER_STOCK)
            ?: TransferEntryDialogFragment.Factory()
        // The view model is built before the pages ask for it.
        viewModel
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_group_kit_activity_edit)

        // Starts with an empty list; pages appear when the first group list is observed.
        pagerAdapter = EditCustomGroupStockListPagerAdapter(
            supportFragmentManager, apiParam, stockSourceType, mutableListOf(), viewStyle, transferStock
        )
        findViewById<ViewPager>(R.id.edit_viewPager).adapter = pagerAdapter
        // The group tabs follow the pager's pages.
        findViewById<TabLayout>(R.id.edit_group_tabLayout)
            .setupWithViewPager(findViewById(R.id.edit_viewPager))

        initStyle()
        initModeTabs()
        // onBackPressed goes through the back dispatcher, so both the arrow and system back reach
        // the callback below and set the result.
        findViewById<ImageView>(R.id.edit_back_imageView).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.edit_search_button).setOnClickListener {
            // The search page opens for the group currently shown in the pager.
            searchStock?.let {
                startActivityForResult(
                    it.onClickGoToSearchStock(this, findViewById<ViewPager>(R.id.edit_viewPager).currentItem, apiParam),
                    REQUEST_SEARCH
                )
            }
        }
        findViewById<Button>(R.id.edit_add_group_button).setOnClickListener { showAddGroupDialog() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // RESULT_OK reports a change to the caller only when the view model recorded one.
                setResult(if (viewModel.hasDataChange()) Activity.RESULT_OK else Activity.RESULT_CANCELED)
                finish()
            }
        })

        // Registered after the views exist. LiveData delivers the current list once the activity
        // starts, filling the pager and the rows.
        viewModel.groupData.observe(this, Observer { onGroupDataChange(it) })
        viewModel.customGroupError.observe(this, Observer { onError(it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result code from the search page and reloads the groups from the view
        // model's cache.
        if (requestCode == REQUEST_SEARCH) viewModel.refreshUIFromCache()
    }

    private fun initStyle() {
        // color resolves each style value as a color resource, so these style fields must be color
        // resource ids.
        findViewById<View>(R.id.edit_root_linearLayout).setBackgroundColor(color(viewStyle.background))
        findViewById<View>(R.id.edit_top_bar_linearLayout).setBackgroundColor(color(viewStyle.statusBarBackground))
        findViewById<ImageView>(R.id.edit_back_imageView).apply {
            viewStyle.statusBarLayoutBackground.appendStyleToView(this)
            setColorFilter(color(viewStyle.statusBarTextColor))
        }
        findViewById<TextView>(R.id.edit_title_textView).setTextColor(color(viewStyle.statusBarTextColor))
        findViewById<TextView>(R.id.edit_empty_textView).setTextColor(color(viewStyle.emptyTextColor))
        viewStyle.searchButton.appendStyleToView(findViewById(R.id.edit_search_button))
        viewStyle.editButton.appendStyleToView(findViewById(R.id.edit_add_group_button))
    }

    /**
     * Tab 0 shows the stock pages and tab 1 shows the group rows.
     */
    private fun initModeTabs() {
        val modeTabs = findViewById<TabLayout>(R.id.edit_mode_tabLayout)
        modeTabs.addTab(modeTabs.newTab().setText(R.string.custom_group_kit_edit_tab_stock))
        modeTabs.addTab(modeTabs.newTab().setText(R.string.custom_group_kit_edit_tab_group))
        viewStyle.tabLayoutStyle2.appendStyleToView(modeTabs)
        // The listener is added after both tabs, so it doesn't run for the first tab, which
        // TabLayout selects as it is added. The starting visibility of the two panes comes from
        // the layout.
        modeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Relies on the groups tab being added second.
                val isGroupMode = tab.position == 1
                findViewById<View>(R.id.edit_stock_mode_linearLayout).visibility =
                    if (isGroupMode) View.GONE else View.VISIBLE
                findViewById<View>(R.id.edit_group_mode_linearLayout).visibility =
                    if (isGroupMode) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun onGroupDataChange(groups: List<CustomGroupData>) {
        // The pages are refreshed first, so the pager has the items before currentItem is set
        // below.
        pagerAdapter.onListChange(groups)
        // The group tab style is applied again after every list change.
        viewStyle.tabLayoutStyle.appendStyleToView(findViewById(R.id.edit_group_tabLayout))
        // The initial position is used once, as soon as it is a valid index. With initPosition 2
        // and two groups it waits; when three groups arrive, page 2 is shown and initPosition
        // becomes -1, so later updates leave the user's page alone.
        if (initPosition in groups.indices) {
            findViewById<ViewPager>(R.id.edit_viewPager).currentItem = initPosition
            initPosition = -1
        }
        findViewById<View>(R.id.edit_empty_textView).visibility =
            if (groups.isEmpty()) View.VISIBLE else View.GONE
        // Each successful list hides any error image left by an earlier failure.
        findViewById<View>(R.id.edit_error_imageView).visibility = View.GONE
        inflateGroupRows(groups)
    }

    /**
     * One row per group: the name field renames on done, move up swaps it with the group above.
     */
    private fun inflateGroupRows(groups: List<CustomGroupData>) {
        val cellStyle = viewStyle.groupCellStyle
        val container = findViewById<LinearLayout>(R.id.edit_group_container)
        // Rows are rebuilt from scratch on every change, so each listener's captured list and
        // index match what is shown.
        container.removeAllViews()
        groups.forEachIndexed { index, group ->
            val row = layoutInflater.inflate(R.layout.custom_group_kit_item_edit_group, container, false)
            row.setBackgroundColor(color(cellStyle.cellBackground))
            row.findViewById<View>(R.id.group_divider_view).setBackgroundColor(color(cellStyle.unselectedLineColor))
            row.findViewById<EditText>(R.id.group_name_editText).apply {
                cellStyle.editEditText.appendStyleToView(this)
                setTextColor(color(cellStyle.groupNameTextColor))
                setText(group.docName)
                // Renames only on the done action, and only for a non-empty trimmed name that
                // differs from the current one. Returning false leaves the action unconsumed, so
                // the editor's default handling still runs.
                setOnEditorActionListener { view, actionId, _ ->
                    val newName = view.text.toString().trim()
                    if (actionId == EditorInfo.IME_ACTION_DONE && newName.isNotEmpty() && newName != group.docName) {
                        viewModel.renameCustomGroup(group.docNo, newName)
                    }
                    false
                }
            }
            row.findViewById<TextView>(R.id.group_move_up_textView).apply {
                setTextColor(color(cellStyle.checkBoxUnCheckBorderColor))
                // INVISIBLE rather than GONE keeps the first row's space for the hidden control.
                visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
                setOnClickListener {
                    // The whole new order is sent. For groups 10, 20, 30 and index 2, removeAt
                    // returns 30 and inserting it at 1 gives 10, 30, 20.
                    val order = groups.map { it.docNo }.toMutableList()
                    order.add(index - 1, order.removeAt(index))
                    viewModel.sortCustomGroup(order)
                }
            }
            row.findViewById<Button>(R.id.group_delete_button).apply {
                cellStyle.deleteGroupButtonStyle.appendStyleToView(this)
                // Deletes at once, with no confirmation step.
                setOnClickListener { viewModel.deleteCustomGroup(group.docNo) }
            }
            container.addView(row)
        }
    }

    /**
     * The EditText belongs to this dialog alone, and the positive button reads it when pressed.
     */
    private fun showAddGroupDialog() {
        val input = EditText(this).apply {
            setHint(R.string.custom_group_kit_edit_new_group_hint)
            maxLines = 1
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.custom_group_kit_edit_add_group)
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val name = input.text.toString().trim()
                // Blank or whitespace-only names are ignored.
                if (name.isNotEmpty()) viewModel.addCustomGroup(name)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun onError(error: CustomGroupProvider.Error) {
        // The toast names the failed action.
        Toast.makeText(this, error.api.getActionName(), Toast.LENGTH_SHORT).show()
        findViewById<ImageView>(R.id.edit_error_imageView).apply {
            setImageResource(
                if (error.code == CustomGroupProvider.ErrorCode.NETWORK) {
                    viewStyle.errorNetworkImage
                } else {
                    viewStyle.errorServerImage
                }
            )
            // Stays shown until the next group list arrives.
            visibility = View.VISIBLE
        }
    }

    /**
     * Resolves a color resource id against this activity's theme.
     */
    private fun color(res: Int): Int = ContextCompat.getColor(this, res)
}
