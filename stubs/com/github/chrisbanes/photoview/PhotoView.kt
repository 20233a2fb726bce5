// Stand-in for PhotoView's PhotoView: an ImageView that fits its picture and zooms by pinch and double tap, and pans.
package com.github.chrisbanes.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    private var scale = 1f
    // False while the ImageView constructor runs, which may set a drawable before these fields exist.
    private var ready = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale <= 1f) return false
            // Panning has no bounds here and there is no fling; the library keeps the picture's
            // edges from leaving the view.
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            apply()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Double tap toggles between 1 and 2.5 here; the library steps through its minimum,
            // medium and maximum scales, 1, 1.75 and 3 by default.
            zoomBy((if (scale < MID_SCALE) MID_SCALE else 1f) / scale, e.x, e.y)
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
        ready = true
        reset()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (ready) reset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        reset()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (scale * factor).coerceIn(1f, MAX_SCALE)
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY)
        scale = target
        if (scale == 1f) zoomMatrix.reset()
        apply()
    }

    /** Fits the drawable in the centre and drops any zoom. */
    private fun reset() {
        zoomMatrix.reset()
        scale = 1f
        baseMatrix.reset()
        val d = drawable
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0 && width > 0 && height > 0) {
            baseMatrix.setRectToRect(
                RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }
        apply()
    }

    private fun apply() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    private companion object {
        const val MID_SCALE = 2.5f
        const val MAX_SCALE = 4f
    }
}
