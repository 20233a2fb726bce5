/*
 * A TextView that scrolls its own text within its bounds through ScrollingMovementMethod and
 * starts at the top-left.
 */
package com.privovio.laochien.view.stocks

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.widget.TextView

class ScrollingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        movementMethod = ScrollingMovementMethod()
        // The scroll offset starts at the origin.
        scrollTo(0, 0)
    }

}
