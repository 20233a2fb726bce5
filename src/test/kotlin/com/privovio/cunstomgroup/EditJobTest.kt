/*
 * Drives EditCustomGroupActivity by clicks and checks that each edit reaches both the server and
 * the view model's cached groups. The steps run in order: move 2317 up, transfer 2330 to group
 * 902, delete 2454, rename group 902, then move group 902 above 901. Each step waits through
 * settled or waitUntil before the next, because later rows are found by their current content.
 * Leaving with back must report RESULT_OK.
 */
package com.privovio.cunstomgroup

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.EditCustomGroupSingleListPageFragment
import com.privovio.cunstomgroup.page.edit.GoToSearchStock
import com.privovio.cunstomgroup.page.transterdialog.TransferEntryDialogFragment
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditJobTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun stocksAndGroupsAreSortedMovedDeletedAndRenamedOnTheServer() {
        val member = CustomGroupStandIn.start()
        val intent = EditCustomGroupActivity.createIntent(
            RuntimeEnvironment.getApplication(), member, 0, StockSourceType.TW, GoToSearchStock(),
            EditCustomGroupViewStyle(), TransferEntryDialogFragment.Factory()
        )
        val activity = Robolectric.buildActivity(EditCustomGroupActivity::class.java, intent).setup().get()
        // Obtained through the activity's ViewModelProvider, so this is the instance scoped to
        // this activity.
        val viewModel = ViewModelProvider(activity).get(CustomGroupOperationViewModel::class.java)
        fun stockRow(key: String): View {
            // Takes the page whose arg_position is 0; the asserts below treat its rows as group
            // 901's stocks.
            val page = activity.supportFragmentManager.fragments
                .filterIsInstance<EditCustomGroupSingleListPageFragment>().first { it.arguments!!.getInt("arg_position") == 0 }
            val rows = page.requireView().findViewById<LinearLayout>(R.id.edit_stock_container)!!
            // Rows are looked up again on every call instead of kept, since the list changes after
            // each edit. An absent key throws NoSuchElementException.
            return (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.stock_id_textView)!!.text == key }
        }
        // A step counts as done only when the server's list and the cached list of group 901 both
        // equal the expected order.
        fun settled(what: String, first: List<String>) = CustomGroupStandIn.waitUntil(what) {
            CustomGroupStandIn.group(901)!!.items == first && viewModel.groupData.value!!.first { it.docNo == 901 }.stockList == first
        }
        CustomGroupStandIn.waitUntil("groups") { viewModel.groupData.value?.size == 2 }

        // Moving 2317 up in [2330, 2317, 2454] swaps it with 2330, giving [2317, 2330, 2454].
        stockRow("2317").findViewById<View>(R.id.stock_move_up_textView)!!.performClick()
        settled("sort", listOf("2317", "2330", "2454"))

        stockRow("2330").findViewById<View>(R.id.stock_transfer_textView)!!.performClick()
        CustomGroupStandIn.waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first row of the transfer dialog receives the stock. The assert below shows this is
        // group 902, where 2330 is appended after 2603 and removed from 901.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.dialog_group_container)!!.getChildAt(0).performClick()
        settled("move", listOf("2317", "2454"))
        assertEquals(listOf("2603", "2330"), CustomGroupStandIn.group(902)!!.items)

        // Deleting 2454 from [2317, 2454] leaves [2317].
        stockRow("2454").findViewById<View>(R.id.stock_delete_textView)!!.performClick()
        settled("delete", listOf("2317"))

        // Tab 1 shows the group list; row 1 is group 902, the second group in order.
        activity.findViewById<TabLayout>(R.id.edit_mode_tabLayout)!!.getTabAt(1)!!.select()
        val groupRows = activity.findViewById<LinearLayout>(R.id.edit_group_container)!!
        groupRows.getChildAt(1).findViewById<EditText>(R.id.group_name_editText)!!.apply {
            setText("長線")
            // The new name is sent on the IME done action, not while the text is being typed.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        CustomGroupStandIn.waitUntil("rename") {
            // Index 1 of the cache is still group 902 here, because group order has not changed
            // yet.
            CustomGroupStandIn.group(902)!!.docName == "長線" && viewModel.groupData.value!![1].docName == "長線"
        }
        // After moving 902 up, its server order value must fall below 901's, and the cache must
        // list 902 before 901.
        groupRows.getChildAt(1).findViewById<View>(R.id.group_move_up_textView)!!.performClick()
        CustomGroupStandIn.waitUntil("group order") {
            CustomGroupStandIn.group(902)!!.order < CustomGroupStandIn.group(901)!!.order &&
                viewModel.groupData.value!!.map { it.docNo } == listOf(902, 901)
        }

        // Leaving after the edits must set RESULT_OK on the activity.
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
