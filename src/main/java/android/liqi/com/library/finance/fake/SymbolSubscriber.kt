/*
 * Holds one started FakeQuote per subscribed code that SymbolService knows, and stops and discards
 * them all on unsubscribe.
 */
package android.liqi.com.library.finance.fake

import android.liqi.com.library.finance.service.SymbolService

object SymbolSubscriber {

    val subscribedFakeQuotes = ArrayList<FakeQuote>()

    fun subscribe(symbolCodes: ArrayList<String>){
        // Clearing first makes repeated calls replace the previous subscriptions instead of
        // stacking duplicates.
        unsubscribe()
        symbolCodes.forEach {
            // Codes that getSymbol cannot find are skipped silently.
            SymbolService.getSymbol(it)?.let {symbol->
                //init
                val fakeQuote = FakeQuote(symbol, "0.5")
                fakeQuote.start()
                subscribedFakeQuotes.add(fakeQuote)
            }

        }
    }

    fun unsubscribe(){
        subscribedFakeQuotes.forEach {
            it.stop()
        }
        subscribedFakeQuotes.clear()
    }
}
