/*
 * Plain mutable holder for one quote packet: a symbol code fixed at construction plus settable
 * fields, all open so a subclass can override them. Each field starts as null until whoever parses
 * the packet assigns it, and nothing here validates, converts or compares the values.
 */
package android.liqi.com.library.finance.model

import java.util.Date

/**
 * One quote packet of a symbol. Every value is kept as the text the server sent; null means the
 * packet did not carry it.
 */
open class QuoteUpdate(open val code: String) {
    /**
     * Only time is typed, as a Date rather than text, so whoever fills it must parse the packet's
     * time first.
     */
    open var time: Date? = null
    open var price: String? = null
    open var updown: String? = null
    open var updownRatio: String? = null
    open var upLimit: String? = null
    open var downLimit: String? = null
    open var volume: String? = null
    open var totalVolume: String? = null
    open var inVolume: String? = null
    open var outVolume: String? = null
    open var high: String? = null
    open var low: String? = null
    open var open: String? = null
    open var amplitude: String? = null
    open var preclose: String? = null
    open var referencePrice: String? = null
    open var bidPrice: String? = null
    open var askPrice: String? = null
    open var bidVolume: String? = null
    open var askVolume: String? = null

    /**
     * Five numbered levels per side for bid and ask price and volume, kept apart from the single
     * bidPrice, askPrice, bidVolume and askVolume above; nothing here ties the two sets together.
     */
    open var bidPrice1: String? = null
    open var bidPrice2: String? = null
    open var bidPrice3: String? = null
    open var bidPrice4: String? = null
    open var bidPrice5: String? = null
    open var bidVolume1: String? = null
    open var bidVolume2: String? = null
    open var bidVolume3: String? = null
    open var bidVolume4: String? = null
    open var bidVolume5: String? = null
    open var askPrice1: String? = null
    open var askPrice2: String? = null
    open var askPrice3: String? = null
    open var askPrice4: String? = null
    open var askPrice5: String? = null
    open var askVolume1: String? = null
    open var askVolume2: String? = null
    open var askVolume3: String? = null
    open var askVolume4: String? = null
    open var askVolume5: String? = null
}
