// Stand-in for the app's remote backends: one local HTTPS/HTTP/WSS server on 443, 80 and 8088 that the hosts file points every backend host at.
package standin

import com.github.kittinunf.fuel.core.FuelManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.TreeMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** One request as the handlers see it: parameters from the query, a form, a multipart body or a JSON body, names matched in any case. */
class Call(val host: String, val path: String, val params: Map<String, String>, val json: JsonObject?, val files: Set<String>) {
    operator fun get(name: String): String? = params[name]
    fun int(name: String, default: Int = 0) = params[name]?.toIntOrNull() ?: default
    fun long(name: String, default: Long = 0) = params[name]?.toLongOrNull() ?: default
    fun list(name: String): List<String> = json?.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
        ?: params[name].orEmpty().split(',', ';').map { it.trim() }.filter { it.isNotEmpty() }
    val action get() = params["action"].orEmpty().lowercase()
}

object StandInServer {
    val hosts = listOf("www.api-host.example", "www.stockapp.example", "data.example", "www.service.example",
        "mobile.api.example", "socket.example", "www.socket.example")

    private const val KEY = "standin.servers"
    private const val CERT = "standin.certificate"
    private var servers: List<MockWebServer>? = null
    lateinit var store: Store
        private set

    private val gson = Gson()

    /**
     * Starts the servers once and makes this JVM trust their certificate; later calls do nothing. Servers that another
     * class loader of this JVM started (a test sandbox) are closed first, so the ports go to this loader's servers.
     */
    @Synchronized
    fun start() {
        if (servers != null) return
        @Suppress("UNCHECKED_CAST")
        (System.getProperties()[KEY] as? List<java.io.Closeable>)?.forEach { it.close() }
        store = Store.load()
        // One certificate per JVM, so clients that took the trust settings from an earlier start still trust it.
        val held = System.getProperty(CERT)?.let { HeldCertificate.decode(it) }
            ?: HeldCertificate.Builder().commonName("standin").apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
                .also { System.setProperty(CERT, it.certificatePem() + it.privateKeyPkcs8Pem()) }
        trust(held)
        val serverTls = HandshakeCertificates.Builder().heldCertificate(held).build()
        val local = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        servers = listOf(443 to true, 8088 to true, 80 to false).map { (port, tls) ->
            MockWebServer().apply {
                dispatcher = Router
                if (tls) useHttps(serverTls.sslSocketFactory(), false)
                start(local, port)
            }
        }
        System.getProperties()[KEY] = servers
    }

    /** Writes a trust store holding only the stand-in's certificate and makes it the JVM's default trust. */
    private fun trust(held: HeldCertificate) {
        val keyStore = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("standin", held.certificate) }
        val file = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { keyStore.store(it, "standin".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "standin")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val client = HandshakeCertificates.Builder().addTrustedCertificate(held.certificate).build()
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(client.trustManager), null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        // Fuel keeps the default factory it saw at its first https request; it is handed the new one.
        FuelManager.instance.socketFactory = context.socketFactory
    }

    fun json(value: Any?, code: Int = 200): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(value))

    fun notFound(): MockResponse = json(mapOf("Error" to mapOf("Code" to 404, "Message" to "Not found")), 404)

    private object Router : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.getHeader("Upgrade").equals("websocket", true)) return MockResponse().withWebSocketUpgrade(Socket(store))
            val call = parse(request)
            val path = call.path.lowercase()
            return synchronized(store) {
                when {
                    "getdtnodata.ashx" in path -> Tables.dtNo(store, call)
                    path.startsWith("/mobileservice/ashx/") || path.startsWith("/cmtalk/ashx/") -> Ashx.handle(store, call)
                    "/oceanservice/api/" in path -> Ocean.handle(store, call)
                    path.startsWith("/authentication/") -> Ashx.trial(store, call)
                    path.startsWith("/chipkadaptor/") -> Tables.chipK(store, call)
                    path.startsWith("/additioninformationrevisit/") -> Tables.insiders(store, call)
                    path.startsWith("/appservice/api/") || path.startsWith("/cmportal/") -> Tables.portal(store, call)
                    path.startsWith("/notesservice/") -> Ashx.notes(store, call)
                    path.startsWith("/notificationservice/") -> json(mapOf("IsSuccess" to true, "ResponseCode" to 1))
                    else -> notFound()
                }
            }
        }

        private fun parse(request: RecordedRequest): Call {
            val params = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            val url = request.requestUrl!!
            url.queryParameterNames.forEach { params[it] = url.queryParameter(it).orEmpty() }
            val body = request.body.readUtf8()
            val type = request.getHeader("Content-Type").orEmpty()
            var json: JsonObject? = null
            val files = mutableSetOf<String>()
            when {
                type.startsWith("multipart/") -> {
                    val boundary = "--" + type.substringAfter("boundary=").trim('"')
                    body.split(boundary).forEach { part ->
                        val head = part.substringBefore("\r\n\r\n")
                        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                        if ("filename=" in head) files += name
                        else params[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    }
                }
                body.trimStart().startsWith("{") -> json = JsonParser.parseString(body).asJsonObject.also { o ->
                    o.entrySet().forEach { (k, v) -> params[k] = flat(v) }
                }
                body.isNotBlank() -> body.split('&').filter { '=' in it }.forEach {
                    params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
            }
            return Call(request.getHeader("Host").orEmpty().substringBefore(':'),
                URLDecoder.decode(url.encodedPath, "UTF-8"), params, json, files)
        }

        private fun flat(v: JsonElement): String = when {
            v.isJsonNull -> ""
            v.isJsonPrimitive -> v.asString
            v.isJsonArray -> v.asJsonArray.joinToString(",") { flat(it) }
            else -> v.toString()
        }
    }
}
