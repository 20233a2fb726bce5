/*
 * Shows an image from a local file path in a full-screen, transparent dialog and lets the user
 * confirm or cancel it. newInstance puts the path into the arguments. onCreate reads it back
 * before onCreateView hands it to GlideUtils. Confirm sends the path back to the target fragment
 * as RESULT_OK under the "file_path" extra and then closes. Cancel only closes. Click
 * subscriptions are collected in one CompositeDisposable, which is cleared when the view is
 * destroyed.
 */
package com.privovio.laochien.view.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R
import com.privovio.laochien.extension.toRxClick
import com.privovio.laochien.utils.GlideUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Argument key written by newInstance and read in onCreate; the reply intent uses the same literal
 * as its extra name.
 */
private const val IMAGE_FILE_PATH = "file_path"

class DisplayImageFragment : DialogFragment() {

    /**
     * Stays null until onCreate copies it from the arguments.
     */
    private var filePath: String? = null
    private val disposable = CompositeDisposable()

    companion object {
        /**
         * 產生實例
         */
        @JvmStatic
        fun newInstance(filePath: String) = DisplayImageFragment().apply {
            // Keeping the path in arguments rather than a constructor lets it survive the system
            // recreating the fragment.
            arguments = bundleOf(IMAGE_FILE_PATH to filePath)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            filePath = it.getString(IMAGE_FILE_PATH)
        }

        // setStyle has to run before the dialog is built, and onCreate comes before
        // onCreateDialog.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.FullTransparentDialogStyle
        )
    }

    override fun onStart() {
        super.onStart()
        // The window only exists once the dialog is shown, so the full-screen size and transparent
        // background are applied in onStart.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_display_image, container, false).apply {
            GlideUtils.loadAvatar(context, findViewById(R.id.imageView_display), File(filePath!!).absolutePath)
            setListener(this)

            dialog?.window?.setDimAmount(0.5F)
        }
    }

    override fun onDestroyView() {
        // clear() disposes the click subscriptions but keeps the container usable, so setListener
        // can add new ones if the view is created again.
        disposable.clear()
        super.onDestroyView()
    }

    private fun setListener(view: View){
        // throttleFirst lets the first tap through and drops the rest for one second; taps at 0
        // ms, 300 ms and 1200 ms trigger twice (0 and 1200).
        view.findViewById<Button>(R.id.button_cancel)
            .toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                dismiss()
            }.addTo(disposable)

        view.findViewById<Button>(R.id.button_confirm)
            .toRxClick()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The result goes to the target before dismiss, so the caller gets the path while
                // this dialog is still attached.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("file_path", filePath))
                dismiss()
            }.addTo(disposable)
    }
}
