/*
 * Layout showing a title and an arrow image for a three-way sort state. The private backing state
 * swaps the arrow drawable whenever it is assigned. The state property and setState both write to
 * it. Initial state and title can be read from XML attributes.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privovio.laochien.R

class SortButton : LinearLayout {

    enum class State(val imgSrc: Int) {
        NORMAL(R.drawable.ic_sort_normal),
        UP_SELECTED(R.drawable.ic_sort_up),
        DOWN_SELECTED(R.drawable.ic_sort_down);

        /**
         * With downFirst true the cycle is NORMAL, DOWN_SELECTED, UP_SELECTED, then back to
         * NORMAL. With false, the two selected states swap places.
         */
        fun nextState(downFirst: Boolean = true): State =
                if (downFirst)
                    when (this) {
                        NORMAL -> DOWN_SELECTED
                        DOWN_SELECTED -> UP_SELECTED
                        UP_SELECTED -> NORMAL
                    }
                else
                    when (this) {
                        NORMAL -> UP_SELECTED
                        UP_SELECTED -> DOWN_SELECTED
                        DOWN_SELECTED -> NORMAL
                    }
    }

    /**
     * The initializer does not run the setter, so the arrow shows the inflated layout's image
     * until a state is assigned.
     */
    private var mState = State.NORMAL
        set(value) {
            field = value
            arrowImg.setImageResource(value.imgSrc)
        }

    private val arrowImg: ImageView

    var state: State
        get() = mState
        /**
         * Renamed on the JVM so the generated setter does not clash with the explicit
         * setState(State) below.
         */
        @JvmName("assignState")
        set(value) {
            mState = value
        }

    fun setState(state: State) {
        mState = state
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mInflater.inflate(R.layout.button_sort, this)

        arrowImg = this.findViewById(R.id.sortArrow)

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SortButton, 0, 0)
            // Attribute 0 is an enum ordinal that defaults to NORMAL. This has to come after
            // arrowImg is found, because the setter updates the image.
            state = State.values()[a.getInt(0, 0)]
            findViewById<TextView>(R.id.textView_title).text = a.getString(1)
            a.recycle()
        }
    }

    fun setText(resId: Int) {
        findViewById<TextView>(R.id.textView_title).setText(resId)
    }
}
