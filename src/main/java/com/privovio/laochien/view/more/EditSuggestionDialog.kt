/*
 * Shows a titled dialog for typing a suggestion and hands any non-blank text to the target
 * fragment. The title goes in through the arguments and is copied into tv_title once the view
 * exists. Confirm closes the dialog, then reports the text under "BundleKey:Data" with
 * Dialog.BUTTON_POSITIVE as the result code. Cancel, or blank text, just closes.
 */
package com.privovio.laochien.view.more

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R

/**
 * 建言輸入黑板
 */
class EditSuggestionDialog : DialogFragment() {

    companion object {

        /**
         * 得到操作實體
         * @param title String 黑板標題
         */
        fun newInstance(title: String): EditSuggestionDialog {
            return EditSuggestionDialog().apply {
                arguments = bundleOf("BundleKey:TITLE" to title)
            }
        }

    }

    /**
     * Read lazily on first use; requireArguments throws if the fragment was not built through
     * newInstance.
     */
    private val title: String? by lazy { requireArguments().getString("BundleKey:TITLE") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE hides the dialog's own title bar, since the title is shown in the
        // layout's tv_title.
        setStyle(STYLE_NO_TITLE, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_edit_suggestion, container, false).apply {
            setListeners(this)
            dialog?.window?.setDimAmount(0.5F)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null title leaves whatever text the layout already has.
        title?.let {
            requireView().findViewById<TextView>(R.id.tv_title).text = it
        }
    }

    //region Listeners ----------------------------------------------------------------------------
    private fun setListeners(view: View) {
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // dismissAllowingStateLoss avoids the exception that dismiss raises after the state
            // has been saved.
            dismissAllowingStateLoss()
        }

        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismissAllowingStateLoss()
            // The view can still be read after dismissing because removing the fragment is
            // committed later, not inside this click.
            requireView().findViewById<EditText>(R.id.et_suggestion).text?.toString()?.let { content ->
                if (content.isNotBlank()) {
                    // BUTTON_POSITIVE is -1, the same value as Activity.RESULT_OK, so a receiver
                    // checking for RESULT_OK still matches.
                    targetFragment?.onActivityResult(
                        targetRequestCode,
                        Dialog.BUTTON_POSITIVE,
                        Intent().apply {
                            putExtra("BundleKey:Data", content)
                        }
                    )
                }
            }

        }
    }
    //endregion
}
