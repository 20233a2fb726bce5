/*
 * Base fragment that logs its lifecycle callbacks under the subclass's simple name. It releases
 * registered bitmaps and drawables in onDestroy, recycling unrecycled bitmaps and clearing
 * drawable callbacks. It shows a loading dialog in its child fragment manager. It also offers a
 * lambda-style LiveData observe and typed access to the App instance.
 */
package com.privovio.laochien.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.privovio.laochien.App
import com.privovio.laochien.view.custom.LoadingFragment
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment() {

    protected val TAG: String = javaClass.simpleName
    private val _bitmaps = ArrayList<Bitmap>()
    private val _drawables = ArrayList<Drawable>()
    private val loadingDialog by lazy { LoadingFragment.newInstance() }

    /**
     * Lets subclasses write liveData.observe { }. The lifecycle owner is the fragment itself, not
     * its view, so the observer is removed when the fragment is destroyed.
     */
    fun <T> LiveData<T>.observe(observer: (T) -> Unit) {
        this.observe(this@BaseFragment, Observer { result -> observer.invoke(result) })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSupportVisible() {
        Log.d(TAG, "onSupportVisible")
        super.onSupportVisible()
    }

    override fun onSupportInvisible() {
        Log.d(TAG, "onSupportInvisible")
        super.onSupportInvisible()
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
        recycleAllUsedBitmaps()
        recycleAllUsedDrawables()
    }

    protected fun addUsedBitmap(bmp: Bitmap) {
        _bitmaps.add(bmp)
    }

    private fun recycleAllUsedBitmaps() {
        _bitmaps.forEach {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }

    protected fun addUsedDrawable(drawable: Drawable) {
        _drawables.add(drawable)
    }

    private fun recycleAllUsedDrawables() {
        _drawables.forEach {
            it.callback = null
        }
    }

    /**
     * Any LoadingFragment already among the child fragments blocks a second one, even if it is not
     * this fragment's own instance.
     */
    fun startLoading() {
        // The child fragment manager needs an attached host, so a detached fragment shows nothing.
        if (!isAdded) return
        childFragmentManager.fragments.find {
            it is LoadingFragment
        } ?: run {
            if (!isAdded) return
            loadingDialog.show(childFragmentManager, "loading")
        }
    }

    fun stopLoading() {
        if (loadingDialog.dialog == null || loadingDialog.dialog!!.isShowing.not()) return
        loadingDialog.dismissAllowingStateLoss()
    }

    /**
     * Throws if the fragment is not attached to an activity, or if the application is not an App.
     */
    protected fun requireApplication(): App {
        return requireActivity().application as App
    }
}
