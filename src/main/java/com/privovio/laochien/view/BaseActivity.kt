/*
 * Base activity that keeps the bitmaps and drawables subclasses register and releases them in
 * onDestroy. Bitmaps not yet recycled are recycled, and drawables have their callbacks cleared. It
 * also shows a single loading dialog that is created on first use. Registered objects must not be
 * used after the activity is destroyed.
 */
package com.privovio.laochien.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.privovio.laochien.view.custom.LoadingFragment
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity() {

    protected val TAG: String = javaClass.simpleName
    private val _bitmaps = ArrayList<Bitmap>()
    private val _drawables = ArrayList<Drawable>()
    private val loadingDialog by lazy { LoadingFragment.newInstance() }

    override fun onDestroy() {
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

    protected fun startLoading() {
        // Showing an already-added fragment again would make the FragmentManager throw.
        if (loadingDialog.isAdded) return
        loadingDialog.show(supportFragmentManager, "loading")
    }

    protected fun stopLoading() {
        // Returns when the dialog was never created or is already hidden. Dismissing with state
        // loss allows this call after the activity has saved its state.
        if (loadingDialog.dialog == null || loadingDialog.dialog!!.isShowing.not()) return
        loadingDialog.dismissAllowingStateLoss()
    }
}
