// Stand-in for the maker's absent tools_android library: Activity.hideKeyBoard().
package com.privovio.tools_android.extension

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard from the given view's window, or from the focused view's.
 */
fun Activity.hideKeyBoard(view: View? = null) {
    val target = view ?: currentFocus ?: window.decorView
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(target.windowToken, 0)
}
