/*
 * A SwitchCompat that draws its own track and thumb as GradientDrawables and paints `textOff` and
 * `textOn` text on them. The track shows both labels, each centred in its own half. The thumb
 * covers half the width and shows the label for the current checked state. Colours are fixed
 * fields, while the track stroke width can come from XML. The constructor installs both drawables,
 * and `onSizeChanged` later resizes them to the view.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.SwitchCompat
import com.privovio.laochien.R
import com.privovio.laochien.utils.sdpToPx

class SwitchCompatEx : SwitchCompat {
    companion object {
        private fun getSp2Px(sp: Float): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                Resources.getSystem().displayMetrics
            )
        }

        private fun getDp2Px(dp: Float): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().displayMetrics
            )
        }

        /**
         * Centres `text` in `bounds` and draws it on its baseline. Example: bounds (0,0,100,50),
         * text width 40, ascent -16 and descent 4 give a 40×20 box. Then left = 50 - 20 = 30 and
         * top = 25 - 10 + 16 = 31. Subtracting the ascent turns the box's top edge into the
         * baseline that `drawText` expects. Null text draws nothing.
         */
        fun drawLabel(canvas: Canvas, bounds: Rect, paint: Paint, text: CharSequence?) {
            if (text == null) return
            val textWidth: Float = paint.measureText(text, 0, text.length)
            val textHeight: Float = paint.descent() - paint.ascent()
            val textRect = RectF()
            textRect.right = textWidth
            textRect.bottom = textHeight
            textRect.left += bounds.centerX() - textRect.centerX()
            textRect.top += bounds.centerY() - textRect.centerY() - paint.ascent()
            canvas.drawText(text.toString(), textRect.left, textRect.top, paint)
        }
    }

    /**
     * Delegates to the two-argument constructor with null attrs, so the track stroke keeps its
     * 1.5dp default.
     */
    constructor(context: Context) : this(context, null as AttributeSet?) {}

    val mTextSize: Float = textSize
    val mTextColor: Int = currentTextColor

    val THUMB_TEXT_COLOR: Int = 0xFFFFFFFF.toInt()
    val TRACK_TEXT_COLOR: Int = 0xFF5C5C5C.toInt()
    val TRACK_COLOR: Int = THUMB_TEXT_COLOR

    var TRACK_STROKE_WIDTH: Int = getDp2Px(1.5F).toInt()
    val TRACK_STROKE_COLOR: Int = TRACK_COLOR
    val THUMB_COLORS: IntArray = intArrayOf(0xFFFF1600.toInt(), 0xFFFF1600.toInt())
    var mCornerRadius: Int = R.dimen._12sdp

    /**
     * Kotlin runs all property initializers before this body, so the label paints already exist.
     * Re-reading `TRACK_STROKE_WIDTH` here, before the drawables are built, lets the XML value
     * reach both strokes. Index 0 is read as a float in dp, with 1.5 as the default.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        background = null
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SwitchCompatEx, 0, 0)
            TRACK_STROKE_WIDTH = getDp2Px(a.getFloat(0, 1.5F)).toInt()
            a.recycle()
        }
        setTrackDrawable(TrackDrawable())
        setThumbDrawable(ThumbDrawable())
    }

    private val trackLabelPaint: Paint = Paint().apply {
        isAntiAlias = true
        textSize = mTextSize
        color = TRACK_TEXT_COLOR
    }

    private val thumbLabelPaint: Paint = Paint().apply {
        isAntiAlias = true
        textSize = mTextSize
        color = THUMB_TEXT_COLOR
    }
    private val thumbLabel: CharSequence?
        get() = if (isChecked()) {
            this.textOn
        } else {
            this.textOff
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // These casts hold because the constructor installed GradientDrawable subclasses. If
        // another drawable type is set later, they throw.
        val drawableTrack = getTrackDrawable() as GradientDrawable
        drawableTrack.setSize(w, h)

        val drawableThumb = getThumbDrawable() as GradientDrawable
        // The thumb gets half the width, which matches the half-width label areas of the track.
        drawableThumb.setSize(w / 2, h)
    }

    /**
     * Fills with `TRACK_COLOR`, outlines with the stroke width resolved at construction, and
     * paints both labels in `TRACK_TEXT_COLOR`.
     */
    inner class TrackDrawable : GradientDrawable() {
        private val textOffBounds = Rect()
        private val textOnBounds = Rect()

        init {
            setColor(TRACK_COLOR)
            this.setStroke(TRACK_STROKE_WIDTH, TRACK_STROKE_COLOR)
        }

        /**
         * Splits the bounds into two label areas. For example, r = (0,0,200,60) gives off =
         * (0,0,100,60), and on is that area shifted right by 100, giving (100,0,200,60).
         */
        override fun onBoundsChange(r: Rect) {
            super.onBoundsChange(r)
            cornerRadius = context.sdpToPx(mCornerRadius).toFloat()
            textOffBounds.set(r)
            textOffBounds.right /= 2
            textOnBounds.set(textOffBounds)
            textOnBounds.offset(textOffBounds.right, 0)
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            drawLabel(canvas, textOffBounds, trackLabelPaint, this@SwitchCompatEx.textOff)
            drawLabel(canvas, textOnBounds, trackLabelPaint, this@SwitchCompatEx.textOn)
            invalidate()
            requestLayout()
        }
    }

    /**
     * Uses `THUMB_COLORS` as its gradient, so `colors` replaces any solid colour. The stroke is
     * set again on every bounds change.
     */
    inner class ThumbDrawable : GradientDrawable() {
        private val thumbLabelBounds = Rect()

        init {
            colors = THUMB_COLORS
        }

        override fun onBoundsChange(r: Rect) {
            super.onBoundsChange(r)
            cornerRadius = context.sdpToPx(mCornerRadius).toFloat()
            setStroke(TRACK_STROKE_WIDTH, TRACK_STROKE_COLOR)
            thumbLabelBounds.set(r)
        }

        /**
         * Reads `thumbLabel` at draw time, so the text follows the checked state at the moment of
         * drawing.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            drawLabel(canvas, thumbLabelBounds, thumbLabelPaint, thumbLabel)
            invalidate()
            requestLayout()
        }
    }
}
