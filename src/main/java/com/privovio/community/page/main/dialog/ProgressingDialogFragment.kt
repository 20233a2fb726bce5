/*
 * A bare indeterminate spinner dialog shown while a request is being sent. Code must dismiss it.
 */
package com.privovio.community.page.main.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * 送出中，不能取消
 */
class ProgressingDialogFragment : DialogFragment() {

    companion object {
        fun newInstance() = ProgressingDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so that back presses and outside taps cannot close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(inflater.context).apply { isIndeterminate = true }
}
