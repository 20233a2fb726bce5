/*
 * Checks custom-group rules below the screens: search history kept by SearchHistoryDataBase's DAO,
 * and how CustomGroupOperationViewModel reacts to a refused token and to a sort order naming a
 * group its cache lacks. The view-model tests first call CustomGroupStandIn.start, which seeds
 * groups 901 and 902 and starts Koin. They then resolve the view model from Koin with a member and
 * a market as parameters. Because results arrive asynchronously, they poll with waitUntil before
 * asserting.
 */
package com.privovio.cunstomgroup

import android.app.Application
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.model.group.CustomGroupApi
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.search.room.SearchHistoryDataBase
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.recyclerview.search.SearchEntry
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer
import standin.Store

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomGroupRulesTest {

    @After
    fun tearDown() {
        // The history test never starts Koin, so Koin is stopped only when a global context
        // exists.
        if (GlobalContext.getOrNull() != null) stopKoin()
    }

    @Test
    fun historyIsNewestFirstWithoutRepeatsAndKeptPerUserAndMarket() {
        // The DAO is built straight on the Robolectric application, with no Koin or server
        // involved.
        val dao = SearchHistoryDataBase(RuntimeEnvironment.getApplication()).searchDao()
        dao.insert("a", StockSourceType.TW, SearchEntry("2330", "台積電", 0), 1)
        dao.insert("a", StockSourceType.TW, SearchEntry("2317", "鴻海", 0), 2)
        // Key 2330 is inserted again for the same user and market, with a later time (3) and a new
        // name. The expected history lists it once, first, under the new name. Times 3 and 2 give
        // newest-first order 2330, 2317.
        dao.insert("a", StockSourceType.TW, SearchEntry("2330", "台積電新", 0), 3)
        // Rows for another market (US) and another user ("b") must not appear in user "a"'s TW
        // history, and they must survive clearing it.
        dao.insert("a", StockSourceType.US, SearchEntry("AAPL", "Apple", 1), 4)
        dao.insert("b", StockSourceType.TW, SearchEntry("2603", "長榮", 0), 5)

        assertEquals(
            listOf(SearchEntry("2330", "台積電新", 0), SearchEntry("2317", "鴻海", 0)),
            dao.getHistory("a", StockSourceType.TW)
        )
        // clear is scoped to one user and one market: the asserts below show "a"'s US history and
        // "b"'s TW history are untouched.
        dao.clear("a", StockSourceType.TW)
        assertEquals(emptyList<SearchEntry>(), dao.getHistory("a", StockSourceType.TW))
        assertEquals(listOf("AAPL"), dao.getHistory("a", StockSourceType.US).map { it.key })
        assertEquals(listOf("2603"), dao.getHistory("b", StockSourceType.TW).map { it.key })
    }

    @Test
    fun aRejectedTokenReportsTheFailedActionAndKeepsTheGroups() {
        val member = CustomGroupStandIn.start()
        val koin = GlobalContext.get()
        // This view model uses the member's valid token, so the two seeded groups are loaded
        // before the refused token is tried.
        val viewModel = koin.get<CustomGroupOperationViewModel> { parametersOf(member, StockSourceType.TW) }
        CustomGroupStandIn.waitUntil("groups") { viewModel.groupData.value?.size == 2 }

        val rejected = koin.get<CustomGroupOperationViewModel> {
            // The member's GUID is paired with a token the server does not accept. The initial
            // group fetch fails, and the error names FetchCustomGroupFromServer with code SERVER.
            parametersOf(MemberApiParam(30, CustomGroupStandIn.GUID, "expired"), StockSourceType.TW)
        }
        CustomGroupStandIn.waitUntil("error") { rejected.customGroupError.value != null }
        assertEquals(CustomGroupApi.API.FetchCustomGroupFromServer, rejected.customGroupError.value!!.api)
        assertEquals(CustomGroupProvider.ErrorCode.SERVER, rejected.customGroupError.value!!.code)

        // The add is sent with the refused token. The test waits until the error's api changes to
        // AddStockInGroup. After that, neither the cached list nor the server's list may contain
        // 2882.
        rejected.addStockInGroup(901, "2882")
        CustomGroupStandIn.waitUntil("add error") { rejected.customGroupError.value!!.api == CustomGroupApi.API.AddStockInGroup }
        assertEquals(listOf("2330", "2317", "2454"), rejected.groupData.value!!.first { it.docNo == 901 }.stockList)
        assertEquals(listOf("2330", "2317", "2454"), CustomGroupStandIn.group(901)!!.items)
    }

    @Test
    fun sortingWithAGroupMadeElsewhereKeepsEveryCachedGroupInTheNewOrder() {
        val member = CustomGroupStandIn.start()
        val viewModel = GlobalContext.get().get<CustomGroupOperationViewModel> { parametersOf(member, StockSourceType.TW) }
        CustomGroupStandIn.waitUntil("groups") { viewModel.groupData.value?.size == 2 }
        // A group the member made on another device: the server has it, this cache does not.
        StandInServer.store.groups += Store.Group(CustomGroupStandIn.GUID, 903, "其他裝置", emptyList(), 3)

        // The order names 903 first although the cache lacks it. The expected cache is 902 then
        // 901: cached groups follow their position in the list, and the unknown 903 is not added.
        viewModel.sortCustomGroup(listOf(903, 902, 901))
        CustomGroupStandIn.waitUntil("new order") { viewModel.groupData.value?.firstOrNull()?.docNo == 902 }
        assertEquals(listOf(902, 901), viewModel.groupData.value!!.map { it.docNo })
    }
}
