// Stand-in for the quote and signal socket: checks CheckAuth, then answers each SubChannel with that channel's rows from the Store.
package standin

import com.google.gson.Gson
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class Socket(private val store: Store) : WebSocketListener() {
    private var member: Store.Member? = null
    private val channels = mutableSetOf<String>()

    private fun send(socket: WebSocket, action: String, data: Map<String, Any?>) =
        socket.send(Gson().toJson(mapOf("Action" to action, "Data" to data)))

    override fun onMessage(webSocket: WebSocket, text: String) {
        val command = text.substringBefore(' ')
        val argument = text.substringAfter(' ', "")
        synchronized(store) {
            when (command) {
                "CheckAuth" -> {
                    val (_, guid, token) = (argument.split(',') + listOf("", "", "")).take(3)
                    member = store.signedIn(guid, token)
                    send(webSocket, "CheckAuthResult", mapOf("HasAuth" to (member != null), "Rows" to null))
                }
                "SubChannel" -> if (member != null && channels.add(argument)) {
                    rows(argument)?.let { (action, rows) -> send(webSocket, action, mapOf("Rows" to rows, "HasAuth" to true)) }
                } else Unit
                "UnsubChannel" -> channels.remove(argument)
                else -> Unit
            }
        }
    }

    /** The channel's push action and its rows from the last session; null for a channel without data here. */
    private fun rows(channel: String): Pair<String, List<List<String>>>? {
        val listed = store.stocks.values.filter { !it.index }
        fun f(v: Double) = "%.2f".format(v)
        fun pct(k: Store.Stock) = f((k.last.close - k.prev.close) / k.prev.close * 100)
        val ma20 = { k: Store.Stock -> k.bars.takeLast(20).map { it.close }.average() }
        return when (channel) {
            "InstantGroup_1" -> "UpdateInstant_1" to listed.map { listOf(it.id, f(it.last.close), pct(it), it.last.volume.toString()) }
            "InstantGroup_38" -> "UpdateInstant_38" to listed.map { k ->
                val week = k.bars[maxOf(0, k.bars.size - 6)].close
                listOf(k.id, k.last.volume.toString(), f(k.last.close), pct(k), f(k.last.close - k.prev.close), f(k.last.high),
                    f(k.last.low), f((k.last.close - week) / week * 100))
            }
            "SignalStatus_13", "SignalStatus_30" -> channel.replace("SignalStatus", "UpdateSignal") to listed.flatMap { k ->
                listOf(listOf(k.id, "1", if (k.last.close > ma20(k)) "1" else "0"), listOf(k.id, "2", if (k.last.foreign > 0) "1" else "0"))
            }
            "InstantGroup_99" -> store.stocks.getValue("TWA00").let { k ->
                "UpdateInstant_99" to listOf(listOf(if (k.last.close >= ma20(k)) "1" else "2", "加權指數${if (k.last.close >= ma20(k)) "站上" else "跌破"}月線"))
            }
            "SingleInstant_MinuteK_TWA00" -> store.stocks.getValue("TWA00").let { k ->
                "UpdateSingleInstant_MinuteK_TWA00" to k.bars.takeLast(5).map { b ->
                    listOf("TWA00", (b.date.timeInMillis / 1000 + 48600).toString(), f(b.close - b.open), f(b.open), f(b.high), f(b.low), f(b.close), b.volume.toString())
                }
            }
            else -> null
        }
    }
}
