/*
 * A compound view that inflates textview_quote_change into itself and shows a price change beside
 * its percentage. It colours both texts and shows an arrow according to the sign of the ratio.
 * setText first resets the arrow and colours to a neutral state and then applies the sign, so a
 * reused view never keeps an earlier call's look.
 */
package com.privovio.laochien.view.stocks

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor

class QuoteChangeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this view as root attaches the layout's children to this LinearLayout,
        // which is what lets setText find them by id.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.textview_quote_change, this)
    }

    fun setText(quote_ratio: String, quote: String = "-") {
        // Any "null" substring becomes "-", so a quote built from a null value reads "-".
        findViewById<TextView>(R.id.tv_quote).text = quote.replace("null", "-")
        findViewById<TextView>(R.id.tv_quote_ratio).text = quote_ratio + "%"

        // A ratio that does not parse, such as "-", gives null and leaves the neutral state set
        // below.
        val number: Double? = quote_ratio.toDoubleOrNull()

        // Resetting before the sign check means a zero or unparsable ratio shows no arrow and
        // white text, even if an earlier call had set red or green.
        findViewById<ImageView>(R.id.imgv_arrow).visibility = View.GONE
        findViewById<TextView>(R.id.tv_quote).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_quote_ratio).setTextColor(Color.WHITE)

        number?.run {
            // For example "1.5" gives a red up arrow and "-0.8" a green down arrow, while "0"
            // matches neither branch and stays white.
            if (this > 0) {
                findViewById<ImageView>(R.id.imgv_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgv_arrow).setImageResource(R.drawable.ic_triangle_red_up)
                findViewById<TextView>(R.id.tv_quote).setTextColor(getResColor(R.color.red_ff1600))
                findViewById<TextView>(R.id.tv_quote_ratio).setTextColor(getResColor(R.color.red_ff1600))
            } else if (this < 0) {
                findViewById<ImageView>(R.id.imgv_arrow).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgv_arrow).setImageResource(R.drawable.ic_triangle_green_down)
                findViewById<TextView>(R.id.tv_quote).setTextColor(getResColor(R.color.green_13b634))
                findViewById<TextView>(R.id.tv_quote_ratio).setTextColor(getResColor(R.color.green_13b634))
            }
        }
    }

}
