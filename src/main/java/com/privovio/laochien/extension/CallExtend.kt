/*
 * Bridges a Retrofit Call to a coroutine Deferred: the call is enqueued at once and its callback
 * completes the Deferred with the body or an error.
 */
package com.privovio.laochien.extension

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

fun <T : Any> Call<T>.toDeferred(): Deferred<T> {
    val deferred = CompletableDeferred<T>()

    // Cancelling the Deferred also cancels the underlying HTTP call.
    deferred.invokeOnCompletion {
        if (deferred.isCancelled) {
            this@toDeferred.cancel()
        }
    }

    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>?, t: Throwable) {
            deferred.completeExceptionally(t)
        }

        override fun onResponse(call: Call<T>?, response: Response<T>) {
            if (response.isSuccessful) {
                deferred.complete(response.body() as T)
            } else {
                // Non-2xx responses fail the Deferred with HttpException, which carries the
                // response.
                deferred.completeExceptionally(HttpException(response))
            }
        }
    })
    return deferred
}
