/*
 * Seeds the shared SymbolService store with one Symbol per code when constructed, then start()
 * begins a repeating timer task and subscribes those codes to SymbolSubscriber. On each tick,
 * every stored symbol whose price and volume both parse as numbers becomes a Quote, and the batch
 * goes to the IQuoter callback. stop() cancels the timer and unsubscribes. Callers construct
 * first, then pair start() with stop().
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.model.Symbol
import android.liqi.com.library.finance.service.SymbolService
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class QuoteMaker(
    private val codes: List<String>,
    private val iQuoter: IQuoter,
    private val monitorDuration: Long = 1000L, private val delayStart: Long = 100L
) {
    companion object {
        const val TAG = "QuoteMaker"
    }

    private var timer: Timer? = null

    init {
        //初始化本地行情数据
        SymbolService.initSymbols(ArrayList<Symbol>().apply {
            addAll(codes.map {
                Symbol(it)
            })
        })
    }


    fun start() {
        timer = Timer()
        // The first run comes after delayStart ms (default 100), then one every monitorDuration ms
        // (default 1000). Runs happen on the Timer's own background thread, so onUpdate is called
        // off the caller's thread.
        timer?.schedule(newTask(), delayStart, monitorDuration)
        SymbolSubscriber.subscribe(ArrayList<String>().apply {
            addAll(codes)
        })
    }


    fun stop() {
        timer?.cancel()
        timer?.purge()
        // Nulling the field lets a later start() build a fresh Timer, since a cancelled Timer
        // cannot schedule again.
        timer = null
        SymbolSubscriber.unsubscribe()
    }


    private fun newTask() = object : TimerTask() {
        override fun run() {
            val quotes = ArrayList<Quote>()
            SymbolService.symbols.filter {
                // This filter makes the !! on the next lines non-throwing; for example, a price of
                // "abc" drops that symbol from the batch.
                it.price?.toDoubleOrNull() != null && it.volume?.toDoubleOrNull() != null
            }.forEach {
                val quote = Quote(it.code, it.price!!, it.volume!!)
                quotes.add(quote)
            }
            Log.i(TAG, "quotes:$quotes")
            // The callback is skipped when no symbol has usable price and volume.
            if (quotes.isNotEmpty()) {
                iQuoter.onUpdate(quotes)
            }
        }
    }

    data class Quote(val code: String, val lastPrice: String, val volume: String)

    interface IQuoter {
        fun onUpdate(quotes: List<Quote>)
    }
}
