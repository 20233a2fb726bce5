/*
 * Flexbox of chip-style text views, one per stock info entry. Tapping a chip opens the stock
 * detail screen for that entry's key. setStockInfo removes existing children first, so each call
 * replaces the whole set. addTextView builds and appends one styled chip.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.liqi.com.library.cmoney.client.model.Article
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sdpToPx
import com.privovio.laochien.utils.sspToPx
import com.privovio.laochien.view.stocks.stockdetail.StockDetailActivity
import com.google.android.flexbox.FlexboxLayout

class StockInfoView : FlexboxLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setStockInfo(data : ArrayList<Article.StockInfo>){
        // Because children are cleared first, an empty list leaves the view with no chips.
        removeAllViews()
        data.forEach {
            // The label joins name and key with no separator, so name "AB" and key "12" give
            // "AB12".
            addTextView(it.name + it.key, it.key)
        }
    }

    fun addTextView(txt: String, key: String) {
        val textView = TextView(context)
        val lp = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins are set on the right, top and bottom only, so chips are spaced apart without a
        // leading gap.
        lp.setMargins(0, context.sdpToPx(R.dimen._2sdp).toInt(), context.sdpToPx(R.dimen._5sdp).toInt(), context.sdpToPx(R.dimen._2sdp).toInt())
        textView.layoutParams = lp
        textView.setBackgroundResource(R.drawable.gray_393939_radius_bg)
        textView.text = txt
        textView.maxLines = 1
        textView.letterSpacing = 0.08f
        textView.textSize = context.sspToPx(R.dimen._9ssp)
        textView.setTextColor(getResColor(R.color.yellow_ffd98a))
        textView.setPadding(context.sdpToPx(R.dimen._4sdp).toInt(),
            context.sdpToPx(R.dimen._1sdp).toInt(),
            context.sdpToPx(R.dimen._4sdp).toInt(),
            context.sdpToPx(R.dimen._1sdp).toInt())
        // Each listener captures its own key, so a tap opens the detail screen for that chip's
        // stock.
        textView.setOnClickListener {
           context.startActivity(StockDetailActivity.createIntent(context,key, "forum"))
        }
        addView(textView)
    }

}
