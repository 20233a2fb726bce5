/*
 * A base ViewHolder for stock rows that supplies alternating row backgrounds and a short
 * grey-to-transparent flash. A subclass names the view that flashes through getAnimatorShadow.
 */
package com.privovio.laochien.view.stocks

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor

abstract class StockBasicViewHolder<T>(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Resolved once when the holder is built and reused for every flash.
     */
    private val highlightStartColor = getResColor(R.color.grey_66)

    abstract fun getAnimatorShadow(): View

    protected fun isEven(position: Int): Boolean {
        // Position 0 counts as even, so the first row gets gray_1d1d1d and the second
        // black_191818.
        return position % 2 == 0
    }

    fun setBackground(position: Int) {
        if (isEven(position)) {
            view.setBackgroundResource(R.color.gray_1d1d1d)
        } else {
            view.setBackgroundResource(R.color.black_191818)
        }
    }

    /**
     * Animates ARGB from grey_66 to transparent over 250 ms and writes each frame's colour to the
     * shadow view. Each call starts a new, independent animator.
     */
    fun setFadingWhiteAnimator() {
        val colorAnim = ValueAnimator.ofObject(
            ArgbEvaluator(),
            highlightStartColor,
            Color.TRANSPARENT
        )
        colorAnim.duration = 250L
        colorAnim.addUpdateListener { animation ->
            getAnimatorShadow().setBackgroundColor(animation.animatedValue as Int)
        }
        colorAnim.start()
    }

    fun clearAnimation() {
        getAnimatorShadow().clearAnimation()
    }

}
