package com.privovio.community.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData whose value is handed to an observer once: a value set before a new observer comes
 * (a rotation, a new screen) is not delivered again.
 */
abstract class Event<T> : MutableLiveData<T>() {

    protected val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        })
    }
}

class MutableEvent<T> : Event<T>() {

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
