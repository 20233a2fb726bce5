/*
 * Tests the backend service implementations against a MockWebServer. Each test queues canned JSON
 * replies, calls a service taken from a Koin container whose base URL property points at that
 * server, then reads back the URL-encoded form the service sent. setUp starts the server before
 * Koin because the base URL comes from server.url, and tearDown stops Koin so the next test can
 * start it again. Services return Kotlin Result values, which tests unwrap with getOrThrow or
 * inspect with exceptionOrNull.
 */
package com.privovio.android_backend

import com.privovio.android_backend.di.BACKEND_BASE_URL_PROPERTY
import com.privovio.android_backend.di.parserModule
import com.privovio.android_backend.di.retrofitModule
import com.privovio.android_backend.di.serviceImplModule
import com.privovio.android_backend.di.serviceModule
import com.privovio.android_backend.exception.EmptyBodyException
import com.privovio.android_backend.exception.ServerException
import com.privovio.android_backend.request.GuestApiParam
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.android_backend.service.common.MobileServiceCommonImpl
import com.privovio.android_backend.service.customgroup.MobileServiceCustomGroupImpl
import com.privovio.android_backend.service.mobileocean.MobileServiceOceanImpl
import com.privovio.android_backend.service.mobileocean.api.getpopularstocks.requestbody.GetPopularStocksParam
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import retrofit2.HttpException
import java.net.URLDecoder

class BackendServiceTest {

    private val server = MockWebServer()
    private lateinit var koin: Koin
    /**
     * guid-1 and token-1 are expected back in the sent forms of member calls.
     */
    private val member = MemberApiParam(30, "guid-1", "token-1")

    @Before
    fun setUp() {
        server.start()
        koin = startKoin {
            properties(mapOf(BACKEND_BASE_URL_PROPERTY to server.url("/").toString()))
            modules(listOf(serviceImplModule, serviceModule, parserModule, retrofitModule))
        }.koin
    }

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    /**
     * Takes the next recorded request, waiting until one arrives. It splits the body on & and each
     * pair on its first =, URL-decoding only the values. If a key repeats, associate keeps its
     * last value.
     */
    private fun sentForm(): Map<String, String> {
        val request = server.takeRequest()
        return request.body.readUtf8().split("&").associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
    }

    @Test
    fun customGroupsAreReadWithTheMemberCredentials() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"Group":[{"DocNo":5,"DocName":"自選","ItemList":["2330","2317"],"Order":1}]}"""))

        // group is nullable in the parsed model, so !! asserts it is present, and single asserts
        // exactly one group.
        val groups = koin.get<MobileServiceCustomGroupImpl>().getCustomGroupWithOrderAndList(member).getOrThrow()

        assertEquals(listOf("2330", "2317"), groups.group!!.single().itemList)
        val form = sentForm()
        assertEquals("getcustomgroupandlist", form["Action"])
        assertEquals("guid-1", form["Guid"])
        assertEquals("token-1", form["AuthToken"])
    }

    @Test
    fun groupOrderAndStockListAreSentInTheServerForms() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"IsSuccess":true}"""))
        server.enqueue(MockResponse().setBody("""{"IsSuccess":false}"""))
        val service = koin.get<MobileServiceCustomGroupImpl>()

        assertEquals(true, service.updateCustomGroupOrder(member, listOf(7, 5)).getOrThrow().isSuccess)
        // OrderMap is a JSON object mapping each group id to its 1-based position, so listOf(7, 5)
        // becomes {"7":1,"5":2}. Whitespace is stripped so the serializer's formatting does not
        // matter.
        assertEquals("""{"7":1,"5":2}""", sentForm()["OrderMap"].orEmpty().replace(Regex("\\s"), ""))
        // A reply of IsSuccess false is still a successful Result, because the flag is only data.
        assertEquals(false, service.updateCustomList(member, 7, "A", listOf("2330", "0050")).getOrThrow().isSuccess)
        // The stock list is joined with semicolons: 2330 and 0050 become 2330;0050.
        assertEquals("2330;0050", sentForm()["List"])
    }

    @Test
    fun logOutSendsTheMembersAuthTokenSoTheServerEndsThatSession() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"IsSuccess":true}"""))

        assertEquals(true, koin.get<MobileServiceCommonImpl>().logOut(member).getOrThrow().isSuccess)
        val form = sentForm()
        // This action uses lowercase field names, action and authtoken, unlike Action and
        // AuthToken in the other forms.
        assertEquals("logout", form["action"])
        assertEquals("token-1", form["authtoken"])
    }

    @Test
    fun failuresMapToHttpEmptyBodyAndServerExceptions() = runBlocking {
        // Three replies are queued and consumed in order by three identical calls. Status 500
        // surfaces as Retrofit's HttpException, 204 with no body as EmptyBodyException, and a 200
        // body with an Error object as ServerException carrying its code and message.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(204))
        server.enqueue(MockResponse().setBody("""{"Error":{"Code":101,"Message":"驗證失敗"}}"""))
        val service = koin.get<MobileServiceCustomGroupImpl>()

        assertTrue(service.deleteCustomGroup(member, 1).exceptionOrNull() is HttpException)
        assertTrue(service.deleteCustomGroup(member, 1).exceptionOrNull() is EmptyBodyException)
        val serverError = service.deleteCustomGroup(member, 1).exceptionOrNull() as ServerException
        assertEquals(101, serverError.code)
        assertEquals("驗證失敗", serverError.message)
    }

    @Test
    fun guestAsksForPopularStocksWithoutCredentials() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"Stocks":[{"Key":"2330","Name":"台積電","Ranking":1}],"UpdatedInSeconds":600}"""))

        val popular = koin.get<MobileServiceOceanImpl>()
            .getPopularStocks(GuestApiParam(30), GetPopularStocksParam(count = 6, marketType = 0)).getOrThrow()

        assertEquals("台積電", popular.stocks!!.single().name)
        val form = sentForm()
        assertEquals("getpopularstocks", form["Action"])
        // GuestApiParam carries no credentials, yet the Guid field is still sent, as an empty
        // value.
        assertEquals("", form["Guid"])
        assertEquals("6", form["Count"])
    }
}
