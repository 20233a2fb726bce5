/*
 * Holds one process-wide list of Symbol entries; initSymbols replaces its contents and getSymbol
 * returns the first entry whose code matches, or null.
 */
package android.liqi.com.library.finance.service

import android.liqi.com.library.finance.model.Symbol

object SymbolService {

    val symbols: ArrayList<Symbol> = arrayListOf()

    fun initSymbols(list: ArrayList<Symbol>) {

        symbols.clear()
        symbols.addAll(list)
    }

    fun getSymbol(code: String): Symbol? {

        symbols.forEach {
            if (it.code == code) return it;
        }

        return null
    }

}
