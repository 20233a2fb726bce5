/*
 * A loading dialog shown as a DialogFragment. onCreateDialog wraps the fragment_loading layout in
 * an untitled AlertDialog with a transparent window. show first removes this fragment from the
 * given manager before showing it, and it logs any exception instead of throwing it.
 */
package com.privovio.laochien.view.custom

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.privovio.laochien.R

class LoadingFragment : DialogFragment() {

    companion object {
        fun newInstance(): LoadingFragment {
            val fragment = LoadingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val activity = activity!!
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.fragment_loading, null)

        this.isCancelable = true
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // The removal is committed before super.show adds the fragment again under tag.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
