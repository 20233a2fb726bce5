/*
 * Checks how server replies become results. The shared success parser gets fake HTTP responses
 * built by reply, while the login, receipt, date and socket-frame parsers get JSON strings
 * directly. Error code 101 must become CMAuthFailException and any other error an
 * IISErrorException, each carrying the server's Message. Login and receipt success depend on
 * particular response codes, and news dates are read as Unix seconds.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.AuthCheckResult
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.net.URL
import java.util.Date

class ResponseRulesTest {

    /**
     * Wraps a JSON body in a 200 response. The URL only fills the Response constructor. The body
     * supplier opens a new stream over the same byte array when read, and the array length serves
     * as the content length.
     */
    private fun reply(body: String): Response {
        val bytes = body.toByteArray()
        return Response(URL("http://host.test/MobileService/ashx/LoginCheck/LoginCheck.ashx"), 200, "OK", Headers(),
            bytes.size.toLong(), DefaultBody.from({ bytes.inputStream() }, { bytes.size.toLong() }))
    }

    @Test
    fun errorCode101IsAnAuthFailureWhateverTheRequest() {
        try {
            IsSuccessDeserializer().deserialize(reply("""{"Error":{"Code":101,"Message":"token expired"}}"""))
            fail("an auth failure must throw")
        } catch (e: CMAuthFailException) {
            assertEquals("token expired", e.message)
        }
    }

    @Test
    fun otherErrorsReachTheRequestsOwnParser() {
        try {
            IsSuccessDeserializer().deserialize(reply("""{"Error":{"Code":5,"Message":"already bound"}}"""))
            fail("a reply without IsSuccess must throw")
        } catch (e: IISErrorException) {
            assertEquals("already bound", e.message)
        }
        // A reply that carries IsSuccess and no Error object deserializes to that boolean instead
        // of throwing.
        assertTrue(IsSuccessDeserializer().deserialize(reply("""{"IsSuccess":true}""")))
    }

    @Test
    fun loginSucceedsOnlyOnTheLoginCodes() {
        val normal = LoginRequest.Deserializer(LoginType.NormalLogin("a@b.test", "pw"))
        val facebook = LoginRequest.Deserializer(LoginType.FBLogin("fb-token"))
        val newMember = """{"Guid":"g","AuthToken":"t","ResponseCode":2}"""

        // Code 110 is the success code for NormalLogin, and the parsed state keeps the reply's
        // Guid and AuthToken.
        val ok = normal.deserialize("""{"Guid":"g","AuthToken":"t","ResponseCode":110}""")
        assertEquals(LoginState.SUCCESS, ok.loginState)
        assertEquals("g" to "t", ok.guid to ok.authToken)
        // The same ResponseCode 2 reply fails a normal login but succeeds for FBLogin, so the
        // outcome depends on the login type given to the Deserializer as well as on the code.
        assertEquals(LoginState.INVALID_ACCOUNT_OR_PASSWORD, normal.deserialize(newMember).loginState)
        assertEquals(LoginState.SUCCESS, facebook.deserialize(newMember).loginState)
    }

    @Test
    fun receiptCountsOnlyOnResponseCodeOne() {
        val parser = CheckAndroidReceiptRequest.Deserializer()
        assertTrue(parser.deserialize("""{"ResponseCode":1,"ResponseMsg":""}"""))
        // Any code other than 1, here 20004, reads as false rather than throwing.
        assertFalse(parser.deserialize("""{"ResponseCode":20004,"ResponseMsg":"order not paid"}"""))
    }

    @Test
    fun newsDatesAreUnixSeconds() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create()
        class Item(val date: Date)

        // 1500000000 seconds times 1000 gives 1500000000000 milliseconds, which is what Date.time
        // returns.
        assertEquals(1_500_000_000_000L, gson.fromJson("""{"date":1500000000}""", Item::class.java).date.time)
    }

    @Test
    fun socketFramesParseIntoActionAndRows() {
        // Both frame kinds share AuthCheckResult. A quote frame fills data.rows as lists of
        // strings, and an auth frame fills data.hasAuth and leaves rows null.
        val quote = Gson().fromJson("""{"Action":"UpdateInstant_1","Data":{"Rows":[["2330","600","1.2","1000"]]}}""", AuthCheckResult::class.java)
        val auth = Gson().fromJson("""{"Action":"CheckAuthResult","Data":{"HasAuth":true}}""", AuthCheckResult::class.java)

        assertEquals("UpdateInstant_1", quote.action)
        assertEquals(listOf("2330", "600", "1.2", "1000"), quote.data.rows!![0])
        assertTrue(auth.data.hasAuth)
        assertNull(auth.data.rows)
    }
}
