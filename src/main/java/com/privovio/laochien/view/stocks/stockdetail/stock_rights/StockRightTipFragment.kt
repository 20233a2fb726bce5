/*
 * Shows a full-screen dialog with the fragment_stock_right_tip layout and the
 * FullTransparentDialogStyle theme; its one button closes it.
 */
package com.privovio.laochien.view.stocks.stockdetail.stock_rights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R

class StockRightTipFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): StockRightTipFragment = StockRightTipFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it has to be in place before the dialog is built,
        // or the transparent theme is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stock_right_tip, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.i_know_button)
            .setOnClickListener {
                // Dismisses even after state has been saved, so a late tap does not throw; the
                // dismissal may then not survive a restore.
                dismissAllowingStateLoss()
            }
    }
}
