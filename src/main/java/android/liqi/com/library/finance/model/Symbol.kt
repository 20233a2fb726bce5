/*
 * Symbol merges incoming quote packets into its inherited fields and then publishes itself through
 * symbolUpdateSubject, so observers always receive the whole merged symbol, never the partial
 * packet.
 */
package android.liqi.com.library.finance.model

import io.reactivex.subjects.PublishSubject

 open class Symbol(code: String) : QuoteUpdate(code) {

    open var name: String? = null

    /**
     * A PublishSubject replays nothing, so observers only get updates emitted after they
     * subscribe.
     */
    var symbolUpdateSubject: PublishSubject<Symbol> = PublishSubject.create()

    /**
     * Only fields that are non-null and non-empty in the packet overwrite the current values, so a
     * partial packet leaves the rest untouched. For example, a packet with price "10.5" and a null
     * volume updates the price and keeps the old volume. time is only checked for null.
     */
    open fun processQuoteUpdatePacket(quote: QuoteUpdate) {
        if (!quote.price.isNullOrEmpty()) {
            price = quote.price
        }
        if (!quote.updown.isNullOrEmpty()) {
            updown = quote.updown
        }
        if (!quote.updownRatio.isNullOrEmpty()) {
            updownRatio = quote.updownRatio
        }
        if (!quote.upLimit.isNullOrEmpty()) {
            upLimit = quote.upLimit
        }
        if (!quote.downLimit.isNullOrEmpty()) {
            downLimit = quote.downLimit
        }
        if (!quote.volume.isNullOrEmpty()) {
            volume = quote.volume
        }
        if (!quote.totalVolume.isNullOrEmpty()) {
            totalVolume = quote.totalVolume
        }
        if (!quote.inVolume.isNullOrEmpty()) {
            inVolume = quote.inVolume
        }
        if (!quote.outVolume.isNullOrEmpty()) {
            outVolume = quote.outVolume
        }
        if (!quote.high.isNullOrEmpty()) {
            high = quote.high
        }
        if (!quote.low.isNullOrEmpty()) {
            low = quote.low
        }
        if (!quote.open.isNullOrEmpty()) {
            open = quote.open
        }
        if (!quote.amplitude.isNullOrEmpty()) {
            amplitude = quote.amplitude
        }
        if (!quote.preclose.isNullOrEmpty()) {
            preclose = quote.preclose
        }
        if (!quote.bidPrice.isNullOrEmpty()) {
            bidPrice = quote.bidPrice
        }
        if (!quote.askPrice.isNullOrEmpty()) {
            askPrice = quote.askPrice
        }
        if (!quote.bidVolume.isNullOrEmpty()) {
            bidVolume = quote.bidVolume
        }
        if (!quote.askVolume.isNullOrEmpty()) {
            askVolume = quote.askVolume
        }
        if (!quote.referencePrice.isNullOrEmpty()) {
            referencePrice = quote.referencePrice
        }
        if (quote.time != null) {
            time = quote.time
        }
        // Fires once per call, even when no field changed, and only after every field is merged,
        // so observers never see a half-applied packet.
        symbolUpdateSubject.onNext(this)
    }
}
