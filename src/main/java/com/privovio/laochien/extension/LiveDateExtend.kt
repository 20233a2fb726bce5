/*
 * Pairs two LiveData into one PairLiveData, as an extension and as a two-argument function for
 * Java callers.
 */
package com.privovio.laochien.extension

import androidx.lifecycle.LiveData

fun <A, B> LiveData<A>.combine(other: LiveData<B>): PairLiveData<A, B> =
    PairLiveData(this, other)

@JvmName("combineBoth")
fun <A, B> combine(first: LiveData<A>, second: LiveData<B>): PairLiveData<A, B> = first.combine(second)
