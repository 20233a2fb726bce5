/*
 * A composite view that pairs a title label with a content label, both inflated from one layout.
 * The title's text and size are read from XML attributes once, at construction. The content and
 * the colors are changed later through the public methods, each of which looks up the label by id
 * on every call.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.privovio.laochien.R
import com.privovio.laochien.utils.sspToPx

class TitleContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle){
    init {
        View.inflate(context, R.layout.view_title_content, this)
        attrs?.let {
            // Indices 0 and 1 follow the attribute order of the TitleContent styleable, so
            // reordering that styleable changes what is read here.
            val style = context.obtainStyledAttributes(it, R.styleable.TitleContent, 0, 0)
            val title = style.getString(0)
            findViewById<TextView>(R.id.textView_title).text = title
            // An absent attribute yields the default of 0, which selects the fallback branch
            // below.
            val titleSize = style.getDimensionPixelSize(1, 0)
            if(titleSize == 0){
                findViewById<TextView>(R.id.textView_title).textSize = sspToPx(context, R.dimen._12ssp)
            }
            else{
                // The attribute is already converted to pixels, so it is applied with the pixel
                // unit rather than the default sp unit.
                findViewById<TextView>(R.id.textView_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
            }
            style.recycle()
        }

    }
    fun setContent(content: String?){
        // Null and "" are treated alike and shown as the "-" placeholder, which matches what
        // resetContent writes.
        if(content.isNullOrEmpty()){
            findViewById<TextView>(R.id.textView_content).text = "-"
        }
        else{
            findViewById<TextView>(R.id.textView_content).text = content
        }

    }
    fun setContentColorRes(@ColorRes resId: Int){
        findViewById<TextView>(R.id.textView_content).setTextColor(
            ContextCompat.getColor(context, resId))
    }

    fun setContentColor(@ColorInt color: Int){
        findViewById<TextView>(R.id.textView_content).setTextColor(color)
    }

    /**
     * Restores only the content label's white text and placeholder. The title label's color and
     * text are left as they are.
     */
    fun resetContent(){
        findViewById<TextView>(R.id.textView_content).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.textView_content).text = "-"
    }
    fun setTitleColorRes(@ColorRes resId: Int){
        findViewById<TextView>(R.id.textView_title).setTextColor(
            ContextCompat.getColor(context, resId))
    }
}
