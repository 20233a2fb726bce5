/*
 * Shows a centered white label reading "5", built in code as a TextView rather than inflated, so
 * inflater and container go unused; newInstance attaches an empty argument Bundle, and the
 * fragment reads nothing from it.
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

class Test5Fragment : SupportFragment() {
    companion object {
        fun newInstance(): Test5Fragment {
            val test5Fragment = Test5Fragment()
            val args = Bundle()
            test5Fragment.arguments = args
            return test5Fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return TextView(context).apply {
            gravity = Gravity.CENTER
            // Size comes from sdpToPx on the _25sdp dimension; context!! requires the fragment to
            // be attached while its view is built.
            textSize = this@Test5Fragment.context!!.sdpToPx(R.dimen._25sdp)
            setTextColor(Color.WHITE)
            text = "5"
        }
    }

}
