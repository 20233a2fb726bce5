/*
 * Runs UserService under Robolectric against a local MockWebServer that returns the body held in
 * answer for every request. The first test sets an error answer, logs in, and expects an auth
 * failure on apiFailSubject. That failure must carry the login-check path, and some request body
 * must hold the saved guid and token. The second test checks that logout marks the saved account
 * as logged out and keeps its email. tearDown resets the shared singletons so the tests do not
 * leak state.
 */
package android.liqi.com.library.cmoney.client.service

import android.app.Application
import android.liqi.com.library.cmoney.client.model.SavedAccount
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.manager.SharedManager
import android.os.Looper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserServiceTest {

    private val server = MockWebServer()
    /**
     * A var, because the dispatcher reads it on each request, so a test sets it before making its
     * calls.
     */
    private var answer = """{"IsSuccess":true}"""
    private val account = SavedAccount("member@mail.test", "pw", false, "guid-1", "token-1")

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Every path gets the same answer.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answer)
        }
        server.start()
        // The trailing slash is trimmed from the server URL before it is used as the base URL.
        APIClientManager.config(APIClientManager.ClientConfiguration(RuntimeEnvironment.getApplication(), 30,
            baseUrl = server.url("").toString().trimEnd('/')))
    }

    @After
    fun tearDown() {
        // Clears UserService and the shared instances before the server stops, so the next test
        // starts fresh.
        UserService.instance.clear()
        SharedManager.instance.clearSharedInstances()
        server.shutdown()
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so work posted there runs; on
     * timeout it returns quietly and the assertions that follow decide.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun expiredTokenAfterLoginReachesTheAuthFailListener() {
        // An error answer that the test expects the client to turn into a CMAuthFailException.
        answer = """{"Error":{"Code":101,"Message":"token expired"}}"""
        val fails = mutableListOf<APIClientManager.ApiFail>()
        // Keeps only auth failures, so other API errors during login are ignored.
        APIClientManager.sharedManager.apiFailSubject
            .filter { it.fuelError.exception is CMAuthFailException }
            .subscribe { fails.add(it) }

        UserService.instance.setCMLoginLibrarySuccess(account)
        waitFor { fails.isNotEmpty() }

        assertTrue(fails.isNotEmpty())
        assertEquals("/MobileService/ashx/LoginCheck/LoginCheck.ashx", fails[0].path)
        // Reads every recorded request body; requestCount is known, so takeRequest does not wait.
        val sent = List(server.requestCount) { server.takeRequest().body.readUtf8() }
        // The message lists all bodies sent, so a failure shows what went out.
        assertTrue(sent.toString(), sent.any { it.contains("Guid=guid-1") && it.contains("AuthToken=token-1") })
    }

    @Test
    fun logoutKeepsTheAccountButMarksItLoggedOut() {
        val service = UserService.instance
        service.setCMLoginLibrarySuccess(account)
        // Checked straight after the call with no waiting, so the status must be set
        // synchronously.
        assertEquals(CurrentLoginStatus.LOGIN, service.currentLoginStatus.value)

        service.logout()

        assertEquals(CurrentLoginStatus.LOGOUT, service.currentLoginStatus.value)
        assertEquals(UserService.FinalAuthState.Empty, service.requestedAuthStateSubject.value)
        val saved = service.savedAccount!!
        // The email is kept and isLogout is true.
        assertEquals("member@mail.test" to true, saved.email to saved.isLogout)
    }
}
