/*
 * Follows the search-and-add flow of SearchActivity. Typing into the search field fills the
 * results list. The add control on the first result opens the group dialog made by
 * AddEntryDialogFragment.Factory, and picking a group by its name sends the stock to the server.
 * The test waits for the activity's group data first, since the dialog lists those groups.
 */
package com.privovio.cunstomgroup

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.singledata.FinishForResult
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchJobTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aSearchedStockIsAddedToTheChosenGroup() {
        val member = CustomGroupStandIn.start()
        val intent = SearchActivity.createIntent(
            RuntimeEnvironment.getApplication(), member, 0, StockSourceType.TW, FinishForResult(),
            SearchViewStyle(), AddEntryDialogFragment.Factory()
        )
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        // The add dialog lists these groups, so both must be loaded before it opens.
        CustomGroupStandIn.waitUntil("groups") { activity.getCustomGroupData().size == 2 }

        // Setting the text alone starts the search; no submit action is sent. The first result is
        // expected to be 2882.
        activity.findViewById<EditText>(R.id.search_editText)!!.setText("國泰")
        val results = activity.findViewById<RecyclerView>(R.id.search_recyclerView)!!
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // row, so this waits for both the results and the layout.
        CustomGroupStandIn.waitUntil("results") { results.findViewHolderForAdapterPosition(0) != null }
        val row = results.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2882", row.findViewById<TextView>(R.id.search_entry_key_textView)!!.text.toString())
        row.findViewById<View>(R.id.add_stock_touch_view)!!.performClick()
        CustomGroupStandIn.waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }

        val groups = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.dialog_group_container)!!
        (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.group_name_textView)!!.text == "自選股1" }
            .performClick()

        CustomGroupStandIn.waitUntil("server list") { CustomGroupStandIn.group(901)!!.items.contains("2882") }
        // The stock is appended at the end of group 901. Group 902 is unchanged, so only the
        // chosen group is modified.
        assertEquals(listOf("2330", "2317", "2454", "2882"), CustomGroupStandIn.group(901)!!.items)
        assertEquals(listOf("2603"), CustomGroupStandIn.group(902)!!.items)
    }
}
