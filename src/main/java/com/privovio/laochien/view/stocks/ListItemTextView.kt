/*
 * A text view for list cells that shows a value, or "-" when the text does not parse as a number,
 * and colours it against a threshold. Each setter first sets white, so a reused view does not keep
 * the colour from its previous value.
 */
package com.privovio.laochien.view.stocks

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor

class ListItemTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Removes every '%' only for parsing, so "12.5%" is read as 12.5 but is shown with its '%'. A
     * value above equalValue is red, below it green, and equal to it white. For example, "-3%"
     * with equalValue 0 turns green.
     */
    fun setCustomText(txt: CharSequence, equalValue: Int = 0) {
        val d = txt.toString().replace("%", "").toDoubleOrNull()
        if (d == null) {
            text = "-"
        } else {
            text = txt
        }
        setTextColor(Color.WHITE)
        if (d != null) {
            if (d > equalValue) {
                setTextColor(getResColor(R.color.red_ff1600))
            } else if (d < equalValue) {
                setTextColor(getResColor(R.color.green_13b634))
            } else {
                setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * Parses the raw text, so a value carrying '%' shows "-". A value of 3 or more, such as "3.0",
     * turns red; anything lower stays white.
     */
    fun setDividendYield(txt: CharSequence) {
        val d = txt.toString().toDoubleOrNull()
        if (d == null) {
            text = "-"
        } else {
            text = txt
        }
        setTextColor(Color.WHITE)
        if (d != null) {
            if (d >= 3) {
                setTextColor(getResColor(R.color.red_ff1600))
            } else {
                setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * A value of 20 or below, such as "15", is red, and one above 20 is green. Non-numeric text
     * shows "-" in white.
     */
    fun setPERatioEstimate(txt: CharSequence) {
        val d = txt.toString().toDoubleOrNull()
        if (d == null) {
            text = "-"
        } else {
            text = txt
        }
        setTextColor(Color.WHITE)
        if (d != null) {
            if (d <= 20) {
                setTextColor(getResColor(R.color.red_ff1600))
            } else if (d > 20) {
                setTextColor(getResColor(R.color.green_13b634))
            }
        }
    }
}
