/*
 * Hides the soft keyboard using the focused view's window token, or the decor view's token when
 * nothing has focus. The second function gives Java callers a named entry point.
 */
package com.privovio.cunstomgroup.ext

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.closeKeyBoard() {
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("closeKeyBoardOf")
fun closeKeyBoard(activity: Activity) = activity.closeKeyBoard()
