/*
 * Shows the explanation dialog for the winner-broker list in a transparent full-window style;
 * WinnerBrokerFragment opens it under TAG, and its OK button closes it.
 */
package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.privovio.laochien.R

/**
 * 大贏家說明 (popup window)
 */
class WinnerBrokerTipFragment : DialogFragment() {

    companion object {
        /**
         * This is the fragment-manager tag that WinnerBrokerFragment.showTip uses.
         */
        const val TAG = "winner_broker_tip"
        @JvmStatic
        fun newInstance(): WinnerBrokerTipFragment {
            return WinnerBrokerTipFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is created, for the transparent style to
        // apply.
        setStyle(STYLE_NORMAL, R.style.FullTransparentDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stock_winner_broker_tip, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.btn_ok).setOnClickListener {
            // Allowing state loss means a tap that arrives after the host has saved its state does
            // not throw.
            dismissAllowingStateLoss()
        }
    }
}
