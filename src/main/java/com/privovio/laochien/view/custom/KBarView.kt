/*
 * Draws one candlestick for a single price bar. draw stores the four prices as floats and
 * invalidates the view; onDraw then maps them onto the view height, with the highest price at the
 * top and the lowest at the bottom. It draws a red body for a rise, a green body for a fall, or a
 * white cross when open equals close. A zero price or a flat range falls back to a single white
 * horizontal line.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.privovio.laochien.R
import com.privovio.laochien.utils.dpToPx

class KBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val candleCorePaint = Paint()
    private val candlePaint = Paint()
    private var openPrice = 0f
    private var closePrice = 0f
    private var highestPrice = 0f
    private var lowestPrice = 0f
    /**
     * Zero marks a price as missing; isDataCorrect rejects the bar if any of the four prices
     * equals it.
     */
    private val inCorrectPrice = 0f
    private val redBullMarket: Int = ContextCompat.getColor(context, R.color.red_bull_market)
    private val greenBearMarket: Int =
        ContextCompat.getColor(context, R.color.green_bear_market)

    private fun isDataCorrect(): Boolean {
        if (openPrice == inCorrectPrice) return false
        if (closePrice == inCorrectPrice) return false
        if (highestPrice == inCorrectPrice) return false
        if (lowestPrice == inCorrectPrice) return false
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The wick is an eighth of the view width, while the body fills the full width.
        candleCorePaint.strokeWidth = (width.toFloat() / 8)
        candlePaint.strokeWidth = width.toFloat()

        // The range check also keeps the divisions below from dividing by zero.
        if (isDataCorrect() && highestPrice != lowestPrice) {
            // Example: high 12, low 8, open 11, close 9 and height 100 give openY 25 and closeY
            // 75, a green body down the middle half of the view.
            val openY = (height.toFloat() * (highestPrice - openPrice)) / (highestPrice - lowestPrice)
            val closeY = (height.toFloat() * (highestPrice - closePrice)) / (highestPrice - lowestPrice)
            val centerX = width.toFloat() / 2
            if (closePrice > openPrice) {
                candleCorePaint.color = redBullMarket
                candlePaint.color = redBullMarket
            } else if (closePrice < openPrice) {
                candleCorePaint.color = greenBearMarket
                candlePaint.color = greenBearMarket
            } else {
                val y = height/2
                candleCorePaint.color = Color.WHITE
                canvas.drawLine(centerX, 0f, centerX, height.toFloat(), candleCorePaint)
                candleCorePaint.strokeWidth = dpToPx(2).toFloat()
                canvas.drawLine(0f, y.toFloat(), width.toFloat(), y.toFloat(), candleCorePaint)
            }
            canvas.drawLine(centerX, 0f, centerX, height.toFloat(), candleCorePaint)
            canvas.drawLine(centerX, openY, centerX, closeY, candlePaint)
        } else {
            val y = height/2
            candleCorePaint.strokeWidth = dpToPx(2).toFloat()
            candleCorePaint.color = Color.WHITE
            canvas.drawLine(0f, y.toFloat(), width.toFloat(), y.toFloat(), candleCorePaint)

        }
    }

    fun draw(openPrice: Double, closePrice: Double, highestPrice: Double, lowestPrice: Double) {
        this.openPrice = openPrice.toFloat()
        this.closePrice = closePrice.toFloat()
        this.highestPrice = highestPrice.toFloat()
        this.lowestPrice = lowestPrice.toFloat()
        // The prices are only stored here; the drawing happens in the next onDraw.
        invalidate()
    }

}
