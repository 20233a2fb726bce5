/*
 * EditText that asks its parent to stop intercepting touches on every event it receives, so an
 * enclosing scrolling container does not take the gesture away from the text.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * 用在 ScrollView 內的 EditText，解決無法滑動的 issue
 */

class ScrollEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // This runs before the text view handles each event, including the first touch, so the
        // request is renewed for every new gesture.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }
}
