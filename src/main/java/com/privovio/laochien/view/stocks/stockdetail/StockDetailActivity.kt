/*
 * Shows the detail page for one stock code by loading a StockDetailFragment into the container,
 * and sets FlurryService's entry source to Forum or Search depending on the launching intent. The
 * activity also implements IAddEntryToCustomGroup by passing requests to a Koin view model that is
 * built with the user's member parameters and the TW stock source. Callers should use
 * createIntent, because onCreate requires both extras to be present.
 */
package com.privovio.laochien.view.stocks.stockdetail

import android.content.Context
import android.content.Intent
import android.liqi.com.library.cmoney.client.service.UserService
import android.os.Bundle
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.IAddEntryToCustomGroup
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import com.privovio.laochien.R
import com.privovio.laochien.service.FlurryService
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.view.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class StockDetailActivity : BaseActivity(), IAddEntryToCustomGroup {

    /**
     * Koin passes these parameters to the view model; a missing guid or auth token becomes an
     * empty string.
     */
    private val editViewModel: CustomGroupOperationViewModel by viewModel {
        parametersOf(
            MemberApiParam(
                Constant.AppId,
                UserService.instance.guid ?: "",
                UserService.instance.authToken ?: ""
            ),
            StockSourceType.TW
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Touch the lazy view model so it is created before the activity is set up
        editViewModel

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_stock_detail)

        // The !! throws if the intent was not built by createIntent, which always sets both
        // extras.
        val code = intent.getStringExtra(codeKey)!!
        val enteredFrom: String = intent.getStringExtra(from)!!
        // Any non-empty value means Forum. For example, createIntent(context, code) uses the
        // default "" and so records Search.
        if (enteredFrom.isNotEmpty()) {
            FlurryService.enterStockDetailFrom = FlurryService.EnterStockDetailFrom.Forum
        } else {
            FlurryService.enterStockDetailFrom = FlurryService.EnterStockDetailFrom.Search
        }
        // Position 0 of a one-element list, so the fragment starts on this code.
        loadRootFragment(R.id.fragment_container, StockDetailFragment.newInstance(0, arrayListOf(code), true))
    }

    override fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey: String,
        commName: String,
        marketType: Int
    ) {
        // Only docNo and commKey reach the view model; the other arguments are ignored.
        editViewModel.addStockInGroup(docNo, commKey)
    }

    override fun getCustomGroupData(): List<CustomGroupData> {
        // Gives an empty list while the group data has no value yet.
        return editViewModel.groupData.value ?: emptyList()
    }

    companion object {

        private const val codeKey = "code"
        private const val from = "from"

        fun createIntent(context: Context, stockCode: String, _from: String = ""): Intent {
            val intent = Intent(context, StockDetailActivity::class.java)
            intent.putExtra(codeKey, stockCode)
            intent.putExtra(from, _from)
            return intent
        }

    }

}
