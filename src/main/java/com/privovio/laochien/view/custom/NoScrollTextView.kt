/*
 * A text view whose scrollTo does nothing, so no scroll request, such as one from cursor movement
 * or overflowing text, can move its content.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 *  Description: 防止txt滑動
 */
class NoScrollTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    override fun scrollTo(
        x: Int,
        y: Int
    ) {
    }

}
