/*
 * Shows platform AlertDialogs whose title falls back to the app's hint string when none is given.
 * The variants are confirm/cancel, two configurable buttons, and one button. Each builds, creates
 * and shows the dialog in one call and returns nothing, so callers keep no handle to dismiss it
 * later.
 */
package com.privovio.laochien.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.privovio.laochien.R

object DialogHelper {
    /**
     * Cancel has no listener, so it only dismisses the dialog; only confirm runs the given
     * listener.
     */
    fun showConfirmCancelButton(context: Context, title: String? = null, message: String, cancelable: Boolean, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
                .setTitle(title ?: context.getString(R.string.hint))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, listener)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(cancelable)
                .create()
                .show()
    }


    /**
     * The right button is the positive one and the left the negative. Null texts fall back to the
     * confirm and cancel strings, and null listeners just dismiss.
     */
    fun showCustomTwoButton(context: Context, title: String? = null, message: String,
                            leftButtonText: String? = null, rightButtonText: String? = null, cancelable: Boolean,
                            leftButtonListener: DialogInterface.OnClickListener? = null,
                            rightButtonListener: DialogInterface.OnClickListener? = null
    ) {
        AlertDialog.Builder(context)
                .setTitle(title ?: context.getString(R.string.hint))
                .setMessage(message)
                .setPositiveButton(rightButtonText ?: context.getString(R.string.confirm), rightButtonListener)
                .setNegativeButton(leftButtonText ?: context.getString(R.string.cancel), leftButtonListener)
                .setCancelable(cancelable)
                .create()
                .show()
    }

    /**
     * A single positive button. With cancelable false, that button is the only way to close the
     * dialog.
     */
    fun showOneButton(context: Context, title: String? = null, message: String, cancelable: Boolean, buttonText: String? = null, listener: DialogInterface.OnClickListener? = null) {
        AlertDialog.Builder(context)
                .setTitle(title ?: context.getString(R.string.hint))
                .setMessage(message)
                .setPositiveButton(buttonText ?: context.getString(R.string.confirm), listener)
                .setCancelable(cancelable)
                .create()
                .show()
    }


}
