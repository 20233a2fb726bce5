/*
 * A ConstraintLayout that inflates a price title layout and shows a price, an up or down change
 * text and an arrow, plus an add-to-group icon. The constructor reads the icon's starting
 * visibility from XML. `updatePrice` colours the price and change text red with an up arrow only
 * for UP, and green with a down arrow for every other state. It also records whether the stock is
 * already in a group. `setAddStockCallback` reads that flag on each tap, so the latest
 * `updatePrice` call decides whether a click reaches the caller.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.privovio.laochien.R
import com.privovio.laochien.utils.Enums

class StockPriceTitleTextView : ConstraintLayout {
    /**
     * Written only by `updatePrice` and read inside the click listener. While it is true, taps on
     * the add icon are swallowed.
     */
    var _isInStockGroup = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.textview_stock_price_title, this, true)
        // Index 0 of the styleable sets the add icon's visibility: 0 gives GONE, 1 gives VISIBLE,
        // and any other value gives INVISIBLE. With no attrs the icon keeps whatever the inflated
        // layout declares.
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.StockPriceTitleTextView, 0, 0).apply {
                val iv_add_stock = findViewById<ImageView>(R.id.iv_add_stock)
                iv_add_stock.visibility = when (getInt(0, 0)) {
                    0 -> View.GONE
                    1 -> View.VISIBLE
                    else -> View.INVISIBLE
                }
            }
        }
    }

    /**
     * Each call replaces the previous listener on the icon. The callback runs only while
     * `_isInStockGroup` is false at the moment of the click.
     */
    fun setAddStockCallback(onClick: () -> Unit) {
        val imgv_add_stock = findViewById<ImageView>(R.id.iv_add_stock)
        imgv_add_stock.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                if (!_isInStockGroup) {
                    onClick()
                }
            }
        })
    }

    /**
     * The UNCHANGED state takes the else branch, so it gets the same green colour and down arrow
     * as a fall.
     */
    fun updatePrice(
        price: String,
        upDownTitle: String,
        upDownState: Enums.RatioUpDownState,
        isInStockGroup: Boolean = false
    ) {
        val tv_price = findViewById<TextView>(R.id.tv_price)
        tv_price.setText(price)
        val tv_updown = findViewById<TextView>(R.id.tv_updown)
        tv_updown.setText(upDownTitle)
        when (upDownState) {
            Enums.RatioUpDownState.UP -> {
                findViewById<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.red_ff1600))
                findViewById<TextView>(R.id.tv_updown).setTextColor(ContextCompat.getColor(context, R.color.red_ff1600))
                findViewById<ImageView>(R.id.imgv_arrow).setImageResource(R.drawable.ic_triangle_red_up)
            }
            else -> {
                findViewById<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.green_13b634))
                findViewById<TextView>(R.id.tv_updown).setTextColor(ContextCompat.getColor(context, R.color.green_13b634))
                findViewById<ImageView>(R.id.imgv_arrow).setImageResource(R.drawable.ic_triangle_green_down)
            }
        }
        // `isInStockGroup` defaults to false, so a call that omits it clears the flag, switches
        // the icon back to `add_stock` and re-enables the add callback.
        _isInStockGroup = isInStockGroup
        val imgv_add_stock = findViewById<ImageView>(R.id.iv_add_stock)
        imgv_add_stock.setImageResource(if (isInStockGroup) R.drawable.added_stock else R.drawable.add_stock)
    }

    /**
     * A plain holder whose defaults describe a not-yet-loaded quote: "-" for both texts, UNCHANGED
     * and not in a group.
     */
    class MainState {
        var price: String = "-"
        var ratioUpDownState: Enums.RatioUpDownState = Enums.RatioUpDownState.UNCHANGED
        var ratioUpDownTitle: String = "-"
        var isInStockGroup: Boolean = false
    }
}
