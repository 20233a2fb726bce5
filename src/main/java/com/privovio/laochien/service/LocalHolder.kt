/*
 * Caches the first value from a server call in a BehaviorSubject and serves that cache afterwards.
 */
package com.privovio.laochien.service

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class LocalHolder<T> constructor(private val serverResult: () -> Observable<T>) {

    private val mSubject: BehaviorSubject<T> = BehaviorSubject.create()

    /**
     * Until a value has arrived, each read of this property calls serverResult again. After that,
     * the subject replays the latest value.
     */
    val subject: Observable<T> get() {
        return if (mSubject.value != null) {
            mSubject
        } else {
            serverResult().doOnError{
                mSubject.onError(it)
            }.doOnNext{
                mSubject.onNext(it)
            }
        }
    }

}
