/*
 * Frame layout that inflates a stock label layout and writes the stock's name followed by its code
 * into that label.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.privovio.laochien.R

class StockChartLabel : FrameLayout {
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_stock_label, this, true)
    }

    fun setStock(code: String, name: String) {
        // If the layout has no tv_stock_name view, nothing is updated. For example, name "AB" and
        // code "12" show "AB 12".
        findViewById<TextView>(R.id.tv_stock_name)?.also {
            it.text = "$name $code"
        }
    }
}
