package com.privovio.laochien.viewModel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Exposes the application context, which outlives any screen, to subclasses.
 */
open class BaseAndroidViewModel(application: Application) : AndroidViewModel(application) {
    protected val TAG: String = this::class.java.simpleName
    protected val disposable = CompositeDisposable()
    protected val context: Context
        get() = getApplication<Application>()

    /**
     * PublishSubject does not replay, so late subscribers miss earlier loading states.
     */
    val isLoading = PublishSubject.create<Boolean>()

    override fun onCleared() {
        disposable.clear()
        super.onCleared()
    }
}
