/*
 * Shows centered white text taken from the "text" entry of the caller's Bundle, so one class can
 * show any label; newInstance stores that Bundle as the fragment's arguments and onCreateView
 * builds the TextView in code.
 */
package com.privovio.laochien.view.test

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privovio.laochien.R
import com.privovio.laochien.utils.sdpToPx
import me.yokeyword.fragmentation.SupportFragment

class TestFragment : SupportFragment() {
    companion object {
        fun newInstance(args: Bundle): TestFragment {
            val fragment = TestFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = this@TestFragment.context!!.sdpToPx(R.dimen._25sdp)
            // arguments!! needs arguments to have been set, as newInstance does; a Bundle without
            // a "text" key yields null and an empty label.
            text = arguments!!.getString("text")
            setTextColor(Color.WHITE)
        }
    }
}
