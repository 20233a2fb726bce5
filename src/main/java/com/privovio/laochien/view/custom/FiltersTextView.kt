/*
 * Shows a row of filter labels, each drawn as its own styled TextView. setFliters clears the row
 * and then calls addTextView once per entry, so each call replaces the earlier labels instead of
 * adding to them.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sdpToPx
import com.privovio.laochien.utils.sspToPx

class FiltersTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun setFliters(filters: ArrayList<String>) {
        // An empty list leaves the row with no labels.
        removeAllViews()
        filters.forEach {
            addTextView(it)
        }
    }

    fun addTextView(txt: String) {
        val textView = TextView(context)
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        // Only the start side gets a 3sdp margin, so the labels sit side by side with a small gap.
        params.setMargins(context.sdpToPx(R.dimen._3sdp).toInt(), 0, 0, 0)
        textView.layoutParams = params
        textView.setBackgroundResource(R.drawable.bg_filter_text)
        // Each label gets a plus sign in front, so "abc" shows as "+abc".
        textView.text = "+$txt"
        textView.textSize = context.sspToPx(R.dimen._9ssp)
        textView.setTextColor(getResColor(R.color.yellow_ffd22c))
        textView.setPadding(
            context.sdpToPx(R.dimen._8sdp).toInt(),
            context.sdpToPx(R.dimen._3sdp).toInt(),
            context.sdpToPx(R.dimen._8sdp).toInt(),
            context.sdpToPx(R.dimen._3sdp).toInt(),
        )
        addView(textView)
    }

}
