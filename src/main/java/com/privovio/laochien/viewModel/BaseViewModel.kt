/*
 * Provides the same shared disposable and isLoading scaffold as the Application-aware base, for
 * view models that have no Context. Any work added to disposable stops when the ViewModel is
 * cleared.
 */
package com.privovio.laochien.viewModel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

open class BaseViewModel : ViewModel() {
    protected val TAG: String = this::class.java.simpleName
    @JvmField
    protected val disposable = CompositeDisposable()

    protected fun getDisposable(): CompositeDisposable = disposable
    @JvmField
    val isLoading = PublishSubject.create<Boolean>()

    fun isLoading(): PublishSubject<Boolean> = isLoading

    /**
     * clear rather than dispose keeps the container reusable, although the ViewModel is being
     * discarded here.
     */
    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
