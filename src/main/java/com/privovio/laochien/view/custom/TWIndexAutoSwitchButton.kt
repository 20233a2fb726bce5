/*
 * A clickable FrameLayout that alternately displays two stored index changes through an animated
 * TextSwitcher. Callers store values with the two update methods and call `tick` to show one of
 * them. Each tick shows the title and signed value of the current index, sets the text colour and
 * background from the value's sign, and then flips which index comes next. A click reports the
 * index currently on screen to the listener.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor

class TWIndexAutoSwitchButton : FrameLayout, ViewSwitcher.ViewFactory, View.OnClickListener {

    interface OnIndexClickListener {
        fun onTWA00Click()
        fun onTWC00Click()
    }

    private val backgroundUp = R.drawable.background_tw_index_up
    private val backgroundDraw = R.drawable.background_tw_index_draw
    private val backgroundDown = R.drawable.background_tw_index_down

    /**
     * This names the index the next `tick` will show, not the one on screen. `tick` flips the flag
     * after displaying.
     */
    private var shouldDisplayTWA00Index = true

    private val textSwitcher: TextSwitcher
    private var currentTWA00IndexChange = 0.toFloat()
    private var currentTWC00IndexChange = 0.toFloat()
    private var listener: OnIndexClickListener? = null

    /**
     * `setFactory` makes the switcher call `makeView` for its two child TextViews.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.drawable.background_tw_index_draw)
        setOnClickListener(this)

        textSwitcher = TextSwitcher(context)
        textSwitcher.setPadding(0, 0, 0, 0)
        textSwitcher.setInAnimation(context, R.anim.fade_in_slide_in_from_bottom)
        textSwitcher.setOutAnimation(context, R.anim.fade_out_slide_out_to_top)
        textSwitcher.setFactory(this)

        val lp: LayoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
        addView(
            textSwitcher,
            lp
        )
    }

    /**
     * Because `tick` flips the flag after drawing, false means the TWA00 value is currently
     * visible, and true means the TWC00 value is.
     */
    override fun onClick(v: View?) {
        if (!shouldDisplayTWA00Index) {
            listener?.onTWA00Click()
        } else {
            listener?.onTWC00Click()
        }
    }

    fun setListener(listener: OnIndexClickListener) {
        this.listener = listener
    }

    /**
     * Examples: a TWA00 change of 12.3 renders the TWA00 title followed by "+12.30" in red on the
     * up background. A value of -5.5 renders "-5.50" in green on the down background. A value of 0
     * renders "0.00" in gray on the draw background.
     */
    fun tick() {
        val indexTitle = (if (shouldDisplayTWA00Index) "大盤" else "OTC")
        val currentIndex = (if (shouldDisplayTWA00Index) currentTWA00IndexChange else currentTWC00IndexChange)
        val formatText = SpannableStringBuilder(indexTitle)
        // Negative values already carry their sign from the format below
        val upDown = when {
            currentIndex > 0 -> "+"
            else -> ""
        }
        formatText.append(upDown)
        formatText.append("%.2f".format(currentIndex))

        // The colour goes onto `nextView` before `setText`, because `setText` writes into that
        // view and then animates it in. Colouring the visible view would tint the outgoing text
        // instead.
        val color = when {
            currentIndex > 0 -> R.color.red_ff1600
            currentIndex < 0 -> R.color.green_13b634
            else -> R.color.gray_3e3e3e
        }
        (textSwitcher.nextView as TextView).setTextColor(getResColor(color))
        textSwitcher.setText(formatText)
        when {
            currentIndex > 0 -> setBackgroundResource(backgroundUp)
            currentIndex < 0 -> setBackgroundResource(backgroundDown)
            else -> setBackgroundResource(backgroundDraw)
        }
        // Only `tick` advances the rotation. Updating a value does not refresh the display until
        // the next tick.
        shouldDisplayTWA00Index = !shouldDisplayTWA00Index
    }

    /**
     * Each child fills the switcher and shows one centred 10sp line, so long text is not wrapped.
     */
    override fun makeView(): View {
        val t = TextView(context)
        t.gravity = Gravity.CENTER
        t.setSingleLine(true)
        t.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        return t
    }


    /**
     * Values are narrowed to Float and stored without redrawing. They become visible only when the
     * matching index's turn comes in `tick`.
     */
    fun updateTWA00IndexChange(change: Double) {
        currentTWA00IndexChange = change.toFloat()
    }

    fun updateTWC00IndexChange(change: Double) {
        currentTWC00IndexChange = change.toFloat()
    }
}
