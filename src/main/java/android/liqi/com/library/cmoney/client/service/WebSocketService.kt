/*
 * Keeps one shared streaming connection that subscribes to named server channels and republishes
 * each pushed update on a matching RxJava subject. The companion object builds the single instance
 * on first use from the configured URL and registers it with SharedManager, whose clear() call
 * tears it down again. connect() opens an OkHttp WebSocket whose listener first sends a CheckAuth
 * line, then on a positive CheckAuthResult sends the subscribe message of each requested Channel.
 * After that, every incoming JSON text is parsed into AuthCheckResult and routed by its action
 * string to the subject that callers observe.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.InstantStockSignal
import android.liqi.com.library.cmoney.client.model.LightSignal
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.requests.CMAuthFailException
import android.liqi.com.library.extension.toBool
import android.liqi.com.library.finance.model.QuoteUpdate
import android.liqi.com.library.manager.SharedManager
import android.util.Log
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Singleton reached only through the companion's instance property; the constructor URL is fixed
 * for the life of that instance.
 */
class WebSocketService private constructor(socketUrl: String): SharedManager.SharedProtocol {

    private val TAG = WebSocketService::class.java.simpleName

    companion object {
        private var private_instance: WebSocketService? = null
        private var socketUrl = "wss://socket.example:8088/"
        /**
         * Creates the instance lazily and registers it with SharedManager.instance.sharedInstances
         * so a shared clear() can reach it; after clear() resets private_instance, the next read
         * builds and registers a fresh instance.
         */
        val instance: WebSocketService get() {
            when (this.private_instance) {
                null -> {
                    this.private_instance =
                        WebSocketService(socketUrl)
                    SharedManager.instance.sharedInstances.add(this.private_instance!!)
                }
            }
            return this.private_instance!!
        }

        /**
         * Must run before the first read of instance to take effect, because socketUrl is read
         * only when the instance is created; an existing instance keeps the URL it was built with.
         */
        fun config(url: String) {
            socketUrl = url
        }
    }

    /**
     * Emits once for each CheckAuthResult whose hasAuth is false; in that case no channel
     * subscribe messages are sent for that connection.
     */
    val authFailSubject = PublishSubject.create<CMAuthFailException>()
    /**
     * Receives one list per UpdateSignal_13 message, holding one entry per row that has at least
     * three fields.
     */
    val instantStockSignal = PublishSubject.create<ArrayList<InstantStockSignal>>()
    /**
     * Receives one list per UpdateInstant_1 message that carries rows; rows with fewer than four
     * fields are left out of the list.
     */
    val instantPriceVolume = PublishSubject.create<ArrayList<QuoteUpdate>>() // get quote price

    //CMPortal
    val lightSignalSubject = PublishSubject.create<LightSignal>()
    /**
     * The subjects from here down receive one object per valid row of the matching
     * UpdateSingleInstant_ or Update message rather than a list, except the two list-typed
     * subjects at the end.
     */
    val subjectFuturesOptionStethoscope = PublishSubject.create<CMPortalObject.OptionStethoscope>()
    val subjectFuturesOptionStethoscopePM = PublishSubject.create<CMPortalObject.OptionStethoscope>()
    val subjectStockStethoscope = PublishSubject.create<CMPortalObject.StockStethoscope>()
    val subjectTXF1OneMinuteK = PublishSubject.create<CMPortalObject.KBar>()
    val subjectTXF1PMOneMinuteK = PublishSubject.create<CMPortalObject.KBar>()
    val subjectFiveMinuteKTXF1 = PublishSubject.create<CMPortalObject.KBar>()
    val subjectFiveMinuteKTXF1PM = PublishSubject.create<CMPortalObject.KBar>()
    val subjectFiveMinuteWaveBand = PublishSubject.create<CMPortalObject.WaveBand>()
    val subjectFiveMinuteWaveBandPM = PublishSubject.create<CMPortalObject.WaveBand>()
    val subjectEXF1OneMinuteK = PublishSubject.create<CMPortalObject.KBar>()
    val subjectFXF1OneMinuteK = PublishSubject.create<CMPortalObject.KBar>()
    val subjectTWA00OneMinuteK = PublishSubject.create<CMPortalObject.KBar>()
    /**
     * Receives one list per UpdateInstant_38 message that carries rows, keeping only rows with at
     * least eight fields.
     */
    val subjectInstantGroup_38 = PublishSubject.create<ArrayList<CMPortalObject.InstantGroup_38>>()
    /**
     * Receives one list per UpdateSignal_30 message that carries rows, keeping only rows with at
     * least three fields.
     */
    val subjectSignalStatus_30 = PublishSubject.create<ArrayList<CMPortalObject.SignalStatus_30>>()

    /**
     * Each constant pairs the exact text command that subscribes to a server channel with the one
     * that unsubscribes from it; connect() sends subMsg after authentication and unSubChannel()
     * sends unSubMsg.
     */
    enum class Channel(val subMsg: String, val unSubMsg: String) {
        SIGNAL_STATUS("SubChannel SignalStatus_13", "UnsubChannel SignalStatus_13"),
        PRICE_VOLUME("SubChannel InstantGroup_1", "UnsubChannel InstantGroup_1"),
        LIGHT_SIGNAL("SubChannel InstantGroup_99", "UnsubChannel InstantGroup_99"),

        STOCKSTETHOSCOPE_SINGLE("SubChannel SingleInstant_StockStethoscope", "UnsubChannel SingleInstant_StockStethoscope"),
        FUTURESOPTIONSTETHOSCOPE_SINGLE("SubChannel SingleInstant_FuturesOptionStethoscope", "UnsubChannel SingleInstant_FuturesOptionStethoscope"),
        FUTURESOPTIONSTETHOSCOPEPM_SINGLE("SubChannel SingleInstant_FuturesOptionStethoscopePM", "UnsubChannel SingleInstant_FuturesOptionStethoscopePM"),
        MINUTEK_TXF1_SINGLE("SubChannel SingleInstant_MinuteK_TXF1", "UnsubChannel SingleInstant_MinuteK_TXF1"),
        MINUTEK_TXF1PM_SINGLE("SubChannel SingleInstant_MinuteK_TXF1PM", "UnsubChannel SingleInstant_MinuteK_TXF1PM"),
        FIVEMINUTEK_TXF1_SINGLE("SubChannel SingleInstant_FiveMinuteK_TXF1", "UnsubChannel SingleInstant_FiveMinuteK_TXF1"),
        FIVEMINUTEK_TXF1PM_SINGLE("SubChannel SingleInstant_FiveMinuteK_TXF1PM", "UnsubChannel SingleInstant_FiveMinuteK_TXF1PM"),
        FIVEMINUTEKWAVEBAND_SINGLE("SubChannel SingleInstant_FiveMinuteWaveBand", "UnsubChannel SingleInstant_FiveMinuteWaveBand"),
        FIVEMINUTEKWAVEBANDPM_SINGLE("SubChannel SingleInstant_FiveMinuteWaveBandPM", "UnsubChannel SingleInstant_FiveMinuteWaveBandPM"),
        ONE_MINUTE_K_EXF1("SubChannel SingleInstant_MinuteK_EXF1", "UnsubChannel SingleInstant_MinuteK_EXF1"),
        ONE_MINUTE_K_FXF1("SubChannel SingleInstant_MinuteK_FXF1", "UnsubChannel SingleInstant_MinuteK_FXF1"),
        MINUTEK_TWA00_SINGLE("SubChannel SingleInstant_MinuteK_TWA00", "UnsubChannel SingleInstant_MinuteK_TWA00"),
        InstantGroup_38("SubChannel InstantGroup_38", "UnsubChannel InstantGroup_38"),
        SignalStatus_30("SubChannel SignalStatus_30", "UnsubChannel SignalStatus_30");
    }

    // trust managers backed by the platform's default trust store
    private val trustManagers: Array<TrustManager> = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }
        .trustManagers

    /**
     * Copied from the constructor argument so each connect() on this instance dials the same URL
     * even if config() later changes the companion value.
     */
    private val url = socketUrl

    /**
     * Assigned as soon as connect() creates the socket, before it has opened.
     */
    private var mWebSocket: WebSocket? = null
    private val disposables = CompositeDisposable()

    /**
     * Sends the unsubscribe command of each given channel in list order over the current socket;
     * if connect() was never called, nothing is sent.
     */
    fun unSubChannel(channels: List<Channel>) {
        channels.forEach {
            this.mWebSocket?.doSend(it.unSubMsg)
        }
    }

    /**
     * Cancels the current socket at once, without a close handshake; mWebSocket keeps pointing at
     * the cancelled socket.
     */
    fun disConnect() {
        this.mWebSocket?.cancel()
    }

    /**
     * Extension used for every outgoing command so each send is logged under TAG before it goes
     * out.
     */
    fun WebSocket.doSend(text: String) {
        // keep credentials out of the log
        val logText = if (text.startsWith("CheckAuth ")) "CheckAuth ***" else text
        Log.d(TAG, "SEND: $logText")
        // OkHttp queues the text and returns at once; the boolean result is ignored here.
        this.send(text)
    }

    /**
     * Builds a new client and socket on every call; channels, guid and authToken are captured by
     * the listener and reused when its callbacks fire on OkHttp's threads.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun connect(channels: List<Channel>, guid: String? = null, authToken: String? = null) {

        // A previous socket is cancelled first so its listener stops and only the new connection
        // feeds the shared subjects.
        if (this.mWebSocket != null) {
            this.mWebSocket?.cancel()
        }

        // The context is initialised with the default trust managers, so certificate checks follow
        // the platform trust store.
        val sslContext = SSLContext.getInstance("SSL")
        sslContext?.init(null, trustManagers, SecureRandom())

        val sslSocketFactory = sslContext?.socketFactory

        // A read timeout of 20000 ms means a socket that receives nothing for 20 seconds fails and
        // reaches onFailure.
        val builder = OkHttpClient.Builder()
            .readTimeout(20000, TimeUnit.MILLISECONDS)

        // Uses the first trust manager from the default factory as the X509 manager that OkHttp
        // needs next to the socket factory.
        val okHttpClient = builder.sslSocketFactory(sslSocketFactory!!, trustManagers[0] as X509TrustManager)
            .connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS))
            .build()

        val request = Request.Builder().url(this.url).build()

        // The returned socket is stored right away; the connection itself is made in the
        // background and the listener methods below run on OkHttp's threads.
        this.mWebSocket = okHttpClient.newWebSocket(request, object: WebSocketListener() {

            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                Log.i("WebSocket", "onOpen: ${this@WebSocketService.url}")

                // The socket was already stored by connect(), so disConnect() and unSubChannel()
                // act on this one.
                this@WebSocketService.mWebSocket = webSocket

                // An explicit argument passed to connect() wins; otherwise the value comes from
                // UserService at the moment the socket opens.
                val guid = guid ?: UserService.getInstance().guid
                val authToken = authToken ?: UserService.getInstance().authToken

                // Only when both values are present is CheckAuth sent; without it the server never
                // replies with CheckAuthResult, so no channel is subscribed on this connection.
                if (guid != null && authToken != null)
                    // The command body is the app ID, guid and token joined by commas, for example
                    // appID 7, guid g and token t give "CheckAuth 7,g,t".
                    webSocket.doSend("CheckAuth ${APIClientManager.sharedManager.appID},${guid},${authToken}")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                Log.d("WebSocket", "onMessage:" + text)

                // Every text frame is decoded into AuthCheckResult; which fields matter depends on
                // action, and actions not listed below are ignored.
                val result = Gson().fromJson(text, AuthCheckResult::class.java)

                when {

                    result.action == "UpdateInstant_1" -> {
                        val data = ArrayList<QuoteUpdate>()
                        // When rows is null nothing is emitted; when rows exist but all are too
                        // short, an empty list is still emitted.
                        result.data.rows?.let { rows ->
                            rows.forEach { row ->
                                if (row.size < 4) return@forEach
                                // Fields are read by position: code, price, up-down ratio, total
                                // volume; any fields beyond the fourth are ignored.
                                val priceVolume = QuoteUpdate(row[0])
                                priceVolume.price = row[1]
                                priceVolume.updownRatio = row[2]
                                priceVolume.totalVolume = row[3]
                                data.add(priceVolume)
                            }
                            this@WebSocketService.instantPriceVolume.onNext(data)
                        }
                    }

                    result.action == "UpdateSignal_13" -> {
                        val data = ArrayList<InstantStockSignal>()
                        // Unlike UpdateInstant_1, the list is emitted even when rows is null, in
                        // which case subscribers get an empty list.
                        result.data.rows?.forEach { row ->
                            if (row.size < 3) return@forEach
                            val instantStockSignal = InstantStockSignal(row[0])
                            instantStockSignal.conditionID = row[1]
                            // The third field is turned into a Boolean by the project's toBool
                            // extension.
                            instantStockSignal.active = row[2].toBool()
                            data.add(instantStockSignal)
                        }
                        this@WebSocketService.instantStockSignal.onNext(data)
                    }

                    result.action == "CheckAuthResult" -> {
                        when {
                            // On success every channel passed to connect() is subscribed, in list
                            // order, over the socket that delivered this reply.
                            result.data.hasAuth -> {
                                channels.forEach {
                                    webSocket.doSend(it.subMsg)
                                }
                            }
                            else -> {
                                // The exception is created with an empty message and pushed to
                                // subscribers rather than thrown.
                                this@WebSocketService.authFailSubject.onNext(
                                    CMAuthFailException("")
                                )
                            }
                        }
                    }

                    result.action == "UpdateInstant_99" -> {
                        // Always emitted, even when rows is missing or the first row has fewer
                        // than two fields, in which case the LightSignal keeps its default values.
                        val lightSignal = LightSignal()
                        result.data.rows?.let {
                            if (it.size>=1) {
                                // Only the first row is read; later rows in the same message are
                                // ignored.
                                val l = it[0]
                                if (l.size>=2) {
                                    lightSignal.light = l[0]
                                    lightSignal.message = l[1]
                                }
                            }
                        }
                        this@WebSocketService.lightSignalSubject.onNext(lightSignal)
                    }

                    result.action == "UpdateSingleInstant_FuturesOptionStethoscope" -> {
                        // Each row with at least nine fields becomes one event; field 0 is not
                        // used, field 1 is the time and fields 2 to 8 go to the constructor in
                        // order.
                        result.data.rows?.forEach { row ->
                            if (row.size < 9) return@forEach
                            // The time field is in seconds and is scaled to milliseconds for Date,
                            // so "60" becomes Date(60000); a field that is not a whole number
                            // throws NumberFormatException from toLong().
                            val bar = CMPortalObject.OptionStethoscope(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7], row[8])
                            this@WebSocketService.subjectFuturesOptionStethoscope.onNext(bar)
                        }
                    }

                    // Same layout as the handler above, but events go to the PM subject.
                    result.action == "UpdateSingleInstant_FuturesOptionStethoscopePM" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 9) return@forEach
                            val bar = CMPortalObject.OptionStethoscope(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7], row[8])
                            this@WebSocketService.subjectFuturesOptionStethoscopePM.onNext(bar)
                        }
                    }

                    result.action == "UpdateSingleInstant_StockStethoscope" -> {
                        // Needs eight fields: field 1 is the time in seconds and fields 2 to 7
                        // fill the object.
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.StockStethoscope(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectStockStethoscope.onNext(bar)
                        }
                    }

                    // The KBar handlers from here on share one layout: field 1 is the time in
                    // seconds and fields 2 to 7 are passed in order; only the target subject
                    // differs.
                    result.action == "UpdateSingleInstant_MinuteK_TXF1" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectTXF1OneMinuteK.onNext(bar)
                        }
                    }

                    result.action == "UpdateSingleInstant_MinuteK_TXF1PM" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectTXF1PMOneMinuteK.onNext(bar)
                        }
                    }

                    result.action == "UpdateSingleInstant_FiveMinuteK_TXF1" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectFiveMinuteKTXF1.onNext(bar)
                        }
                    }

                    result.action == "UpdateSingleInstant_FiveMinuteK_TXF1PM" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectFiveMinuteKTXF1PM.onNext(bar)
                        }
                    }

                    result.action == "UpdateSingleInstant_FiveMinuteWaveBand" -> {
                        // Wave-band rows need just three fields: field 1 is the time in seconds
                        // and field 2 the value.
                        result.data.rows?.forEach { row ->
                            if (row.size < 3) return@forEach
                            val bar = CMPortalObject.WaveBand(Date(row[1].toLong()*1000), row[2])
                            this@WebSocketService.subjectFiveMinuteWaveBand.onNext(bar)
                        }
                    }

                    // Same layout as the previous handler, sent to the PM subject.
                    result.action == "UpdateSingleInstant_FiveMinuteWaveBandPM" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 3) return@forEach
                            val bar = CMPortalObject.WaveBand(Date(row[1].toLong()*1000), row[2])
                            this@WebSocketService.subjectFiveMinuteWaveBandPM.onNext(bar)
                        }
                    }

                    // Same KBar layout, sent to the EXF1 subject.
                    result.action == "UpdateSingleInstant_MinuteK_EXF1" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectEXF1OneMinuteK.onNext(bar)
                        }
                    }

                    // Same KBar layout, sent to the FXF1 subject.
                    result.action == "UpdateSingleInstant_MinuteK_FXF1" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectFXF1OneMinuteK.onNext(bar)
                        }
                    }

                    // Same KBar layout, sent to the TWA00 subject.
                    result.action == "UpdateSingleInstant_MinuteK_TWA00" -> {
                        result.data.rows?.forEach { row ->
                            if (row.size < 8) return@forEach
                            val bar = CMPortalObject.KBar(Date(row[1].toLong()*1000), row[2], row[3], row[4], row[5], row[6], row[7])
                            this@WebSocketService.subjectTWA00OneMinuteK.onNext(bar)
                        }
                    }

                    result.action == "UpdateInstant_38" -> {
                        val data = ArrayList<CMPortalObject.InstantGroup_38>()
                        result.data.rows?.let { rows ->
                            rows.forEach { row ->
                                if (row.size < 8) return@forEach
                                // All eight fields are passed by position as strings, with no
                                // conversion.
                                data.add(
                                    CMPortalObject.InstantGroup_38(
                                        row[0],
                                        row[1],
                                        row[2],
                                        row[3],
                                        row[4],
                                        row[5],
                                        row[6],
                                        row[7]
                                    )
                                )
                            }
                            this@WebSocketService.subjectInstantGroup_38.onNext(data)
                        }
                    }

                    // Works like UpdateInstant_38: nothing is emitted when rows is null, and short
                    // rows are dropped.
                    result.action == "UpdateSignal_30" -> {
                        val data = ArrayList<CMPortalObject.SignalStatus_30>()
                        result.data.rows?.let { rows ->
                            rows.forEach { row ->
                                if (row.size < 3) return@forEach
                                data.add(
                                    CMPortalObject.SignalStatus_30(
                                        row[0],
                                        row[1],
                                        row[2].toIntOrNull() ?: 0
                                    )
                                )
                            }
                            this@WebSocketService.subjectSignalStatus_30.onNext(data)
                        }
                    }

                }

            }

            // Only logs; the connection is not reopened here, and a new connection needs another
            // connect() call.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                Log.i("WebSocket", "onClosing")
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                Log.i("WebSocket", "onClosed")
            }

            // Failures, including the 20-second read timeout, are only logged; subscribers are not
            // told and nothing reconnects.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                Log.w("WebSocket", t.toString())
            }
        })

        // Shutting down the executor lets the already enqueued connect run but refuses new tasks,
        // so this client serves only this socket and the next connect() builds its own.
        okHttpClient.dispatcher.executorService.shutdown()

    }

    // clear up SharedManager workers
    override fun clear() {
        // Cancels the live socket before the singleton reference is dropped, so a later read of
        // instance starts from a new object with no open connection.
        disConnect()
        private_instance = null
        this.mWebSocket?.cancel()
    }

}
