/*
 * Lazily created singleton that posts an InsideTraderRequest through the shared Client and exposes
 * the reply as an Observable of traders keyed by string.
 */
package com.privovio.laochien.service

import android.liqi.com.library.cmoney.client.network.Client
import android.util.ArrayMap

import io.reactivex.Observable

class AdditionInfoService private constructor() {

    private val client: Client = Client.getInstance()

    companion object {

        private var privateInstance: AdditionInfoService? = null

        fun getInstance(): AdditionInfoService {
            if (privateInstance == null) {
                privateInstance = AdditionInfoService()
            }

            return privateInstance!!
        }
    }

    fun getInsideTrader(type: InsideTraderRequest.Type, holderAmount: Int): Observable<ArrayMap<String, LaoChienInsiderTrader>> {
        return client.post(InsideTraderRequest(type, holderAmount))
                .map {
                    val (result, error) = it
                    // Each reply pair is unwrapped: a non-null result passes on; otherwise its
                    // error, or a plain Exception if both are null, reaches subscribers as
                    // onError.
                    result ?: throw (error ?: Exception())
                }
    }
}
