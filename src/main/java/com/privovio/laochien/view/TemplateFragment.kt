package com.privovio.laochien.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates [getLayoutResourceId], then runs setViews, setListeners and initOthers on the new view.
 * bindData runs once per view, when the fragment is first resumed, after onActivityCreated has set
 * the view models, so what it opens at once (a pushed link) can start a fragment.
 * Subscriptions added to [disposable] end with the view; observers added by [observe] live as long
 * as the fragment, so it can be called from onCreate.
 */
abstract class TemplateFragment : BaseFragment() {

    @JvmField
    protected val disposable = CompositeDisposable()

    protected fun getDisposable(): CompositeDisposable = disposable

    fun <T> observe(liveData: LiveData<T>, observer: Observer<T>) {
        liveData.observe(this, observer)
    }

    abstract fun getLayoutResourceId(): Int

    abstract fun setViews(view: View)

    abstract fun setListeners(view: View)

    abstract fun initOthers(view: View)

    abstract fun bindData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(getLayoutResourceId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViews(view)
        setListeners(view)
        initOthers(view)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_RESUME) return
                source.lifecycle.removeObserver(this)
                bindData()
            }
        })
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }
}
