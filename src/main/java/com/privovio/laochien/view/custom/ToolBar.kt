/*
 * A toolbar that inflates its own layout holding a title label and a back button, then configures
 * both from XML attributes. The title property keeps no state of its own and reads and writes the
 * label directly, so code changes and XML values share the same text.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.privovio.laochien.R

class ToolBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0)
    : RelativeLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * The getter returns plain text, so any styling spans on the label are dropped.
     */
    var title: String
        get() = findViewById<TextView>(R.id.toolbar_title).text.toString()
        set(value) {
            findViewById<TextView>(R.id.toolbar_title).text = value
        }
    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.toolbar, this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ToolBar, 0, 0)

            // Index 1 is expected to be a string resource id, and app_name is used when it is
            // unset. Without attrs this block is skipped, and the title is whatever the layout
            // defines.
            findViewById<TextView>(R.id.toolbar_title).text =
                resources.getText(typedArray.getResourceId(1, R.string.app_name))

            // Defaults to hidden unless the back button is visible in the layout
            val hideBackButton = typedArray.getBoolean(0,
                    findViewById<ImageButton>(R.id.back_button).visibility != View.VISIBLE)

            // GONE rather than INVISIBLE, so a hidden button takes no space in the RelativeLayout.
            if(hideBackButton)
                findViewById<ImageButton>(R.id.back_button).visibility = View.GONE
            else
                findViewById<ImageButton>(R.id.back_button).visibility = View.VISIBLE

            typedArray.recycle()
        }
    }
    /**
     * Exposes the label itself for styling that the title property cannot do.
     */
    fun getTitleTextView() = findViewById<TextView>(R.id.toolbar_title)
}
