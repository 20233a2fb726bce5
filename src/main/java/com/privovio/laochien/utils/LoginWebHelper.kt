/*
 * Turns a target URL into an access-token login URL that redirects back to it, and falls back to
 * the plain URL when no token is obtained.
 */
package com.privovio.laochien.utils

import android.liqi.com.library.cmoney.client.service.MobileService
import com.github.kittinunf.result.Result
import io.reactivex.Observable
import java.net.URLEncoder

object LoginWebHelper {
    fun tryGetLoginUrl(url: String): Observable<String> {
        // Maps each token result; the redirect is URL-encoded, so "a b/c" becomes "a+b%2Fc".
        return MobileService.instance.getAccessToken()
            .map { result ->
                when (result) {
                    is Result.Success<*> -> {
                        "https://login.example/datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=${result.value}&redirect=${URLEncoder.encode(url, "UTF-8")}"
                    }
                    is Result.Failure<*> -> {
                        url
                    }
                }
            }
    }
}
