/*
 * Base class for view models that need an application Context. Subclasses add their subscriptions
 * to one shared CompositeDisposable, which is cleared in onCleared. The isLoading subject
 * broadcasts loading state to observers.
 */
package com.privovio.laochien.viewModel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    protected val TAG: String = this::class.java.simpleName
    @JvmField
    protected val disposable = CompositeDisposable()

    protected fun getDisposable(): CompositeDisposable = disposable
    protected val context: Context
        get() = getApplication<Application>()

    /**
     * A PublishSubject replays nothing, so an observer that subscribes late misses any earlier
     * loading values.
     */
    @JvmField
    val isLoading = PublishSubject.create<Boolean>()

    fun isLoading(): PublishSubject<Boolean> = isLoading

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
