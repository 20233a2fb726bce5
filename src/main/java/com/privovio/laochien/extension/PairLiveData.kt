/*
 * Emits a pair of the latest values of two LiveData whenever either changes, taking the other
 * side's current value, which is null until it has been set.
 */
package com.privovio.laochien.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class PairLiveData<A, B>(first: LiveData<A>, second: LiveData<B>) :
    MediatorLiveData<Pair<A?, B?>>() {
    init {
        super.addSource(first) { value = it to second.value }
        super.addSource(second) { value = first.value to it }
    }
}
