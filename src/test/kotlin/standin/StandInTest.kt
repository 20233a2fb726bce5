/*
 * Drives the client library's user, mobile and socket services against StandInServer, which is
 * started and wired into APIClientManager before each test. Every test first signs in through
 * signIn, whose guid and token are passed back into the later calls, and each call's Observable is
 * turned into its first Result by await. Singleton sign-in state is cleared after each test so one
 * test's login does not carry into the next.
 */
package standin

import android.app.Application
import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.MobileService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.WebSocketService
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.cmoney.client.service.requests.GetArticleRequest
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.cmoney.client.service.requests.PostArticleRequest
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The client library's own requests, sent to the hosts the code names, reach the stand-in through the hosts file and trust settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInTest {

    @Before
    fun setUp() {
        StandInServer.start()
        APIClientManager.config(APIClientManager.ClientConfiguration(RuntimeEnvironment.getApplication(), 30))
    }

    @After
    fun tearDown() {
        // UserService.instance keeps the guid and authToken that signIn reads, so it is cleared
        // here for the next test.
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
    }

    /**
     * Takes only the first emission, then idles the main looper every 20 ms so work posted there
     * can run; if nothing arrives within 10 seconds, result!! throws and fails the test instead of
     * hanging it.
     */
    private fun <T : Any> await(call: Observable<Result<T, FuelError>>): Result<T, FuelError> {
        var result: Result<T, FuelError>? = null
        call.take(1).subscribe { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    private fun signIn(): Pair<String, String> {
        // The login must report SUCCESS before guid and authToken are read, as the !! on either
        // would throw otherwise.
        assertEquals(LoginState.SUCCESS, await(UserService.instance.login(LoginType.NormalLogin("member@example.com", "standin-pass"))).get())
        return UserService.instance.guid!! to UserService.instance.authToken!!
    }

    @Test
    fun signInNeedsThePasswordAndLaterCallsNeedItsToken() {
        // A rejected password comes first, so the later signIn also shows that a failed attempt
        // does not block a correct one.
        assertEquals(LoginState.INVALID_ACCOUNT_OR_PASSWORD, await(UserService.instance.login(LoginType.NormalLogin("member@example.com", "wrong"))).get())
        val (guid, _) = signIn()
        val forged = await(MobileService.instance.getCustomGroupList(guid, "forged"))
        assertTrue(forged.component2()?.exception is CMAuthFailException)
    }

    @Test
    fun monthlyRevenueTableIsBuiltForTheAskedStock() {
        signIn()
        val rows = await(MobileService.instance.getDtNo6386271("2330")).get()
        assertEquals(60, rows.size)
        assertTrue(rows.all { it.monthIncome > 0 })
        // Formatting with Locale.US to yyyyMM reduces each date to its month, so 60 distinct
        // values mean no month appears twice among the 60 rows.
        val months = rows.map { java.text.SimpleDateFormat("yyyyMM", java.util.Locale.US).format(it.date) }
        assertEquals(60, months.toSet().size)
        assertEquals("202611", months.maxOrNull())
    }

    @Test
    fun customGroupChangeShowsInTheNextRead() {
        val (guid, token) = signIn()
        val group = await(MobileService.instance.getCustomGroupList(guid, token)).get().last()
        group.itemList.clear()
        group.itemList += listOf("6547", "2603")
        assertTrue(await(MobileService.instance.upDateCustomGroupList(guid, token, group)).get())
        // The group is found again by docNo rather than by position, so the check does not depend
        // on the order groups come back in.
        val read = await(MobileService.instance.getCustomGroupList(guid, token)).get().first { it.docNo == group.docNo }
        assertEquals(listOf("6547", "2603"), read.itemList)
    }

    @Test
    fun postedArticleIsReadBackFirst() {
        val (guid, token) = signIn()
        val config = PostArticleRequest.Config().apply { stockId = "2330" }
        assertEquals(0, await(MobileService.instance.createArticle("量縮守月線", config)).get().responseCode)
        val latest = await(MobileService.instance.getArticles(GetArticleRequest.Scope.Latest(0), 5, guid, token)).get()
        assertEquals("量縮守月線", latest.first().content)
        // The stock id set on the request's config is expected back as the key of the stored
        // article's stock info.
        assertEquals("2330", latest.first().getStockInfo()?.key)
    }

    @Test
    fun socketSendsTheQuoteGroupAfterCheckAuthAndSubChannel() {
        val (guid, token) = signIn()
        val quotes = mutableListOf<String>()
        // The subscription is made before connect so the test sees the first group the socket
        // delivers.
        WebSocketService.instance.subjectInstantGroup_38.subscribe { rows -> quotes += rows.map { it.code } }
        WebSocketService.instance.connect(listOf(WebSocketService.Channel.InstantGroup_38), guid, token)
        val end = System.currentTimeMillis() + 10_000
        while (quotes.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Disconnecting before the assertion keeps the socket from staying open into later tests
        // when the comparison fails.
        WebSocketService.instance.disConnect()
        assertEquals(listOf("2330", "2317", "2454", "2603", "2882", "6547"), quotes)
    }
}
