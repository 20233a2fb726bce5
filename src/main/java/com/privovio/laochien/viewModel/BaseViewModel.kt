package com.privovio.laochien.viewModel

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Subscriptions added to disposable live until the ViewModel is cleared.
 */
open class BaseViewModel : ViewModel() {
    protected val TAG: String = this::class.java.simpleName
    protected val disposable = CompositeDisposable()
    val isLoading = PublishSubject.create<Boolean>()

    override fun onCleared() {
        // Clearing stops pending work, yet leaves the container reusable.
        disposable.clear()
        super.onCleared()
    }
}
