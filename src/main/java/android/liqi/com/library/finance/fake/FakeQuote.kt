package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.model.QuoteUpdate
import android.liqi.com.library.finance.model.Symbol
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

/**
 * Moves a symbol's price by a random step of at most `range` (a number as text) every second and
 * feeds the result to the symbol as a quote packet, adding a random volume.
 */
class FakeQuote(private val symbol: Symbol, range: String, private val period: Long = 1000L) {
    private val maxStep = range.toDoubleOrNull() ?: 0.0
    private var timer: Timer? = null

    fun start() {
        stop()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() = tick()
            }, period, period)
        }
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    internal fun tick() {
        val last = symbol.price?.toDoubleOrNull() ?: return
        val price = (last + Random.nextDouble(-maxStep, maxStep + Double.MIN_VALUE)).coerceAtLeast(0.01)
        val volume = Random.nextInt(1, 100)
        val total = (symbol.totalVolume?.toLongOrNull() ?: 0L) + volume
        symbol.processQuoteUpdatePacket(QuoteUpdate(symbol.code).also {
            it.price = String.format(Locale.US, "%.2f", price)
            it.volume = volume.toString()
            it.totalVolume = total.toString()
            it.time = Date()
        })
    }
}
