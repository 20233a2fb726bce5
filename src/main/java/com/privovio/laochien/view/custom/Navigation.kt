/*
 * A title-bar compound view: it inflates R.layout.navigation into itself and drives a left button
 * and text, a centre title or tab strip, and two right buttons that show an image or text. XML
 * attributes are read once during construction; after that, the public properties and setters push
 * values into child views looked up by id. The first right button's image and text share one slot:
 * a non-empty right text hides imgv_right, and clearing the text brings the image back only if
 * rightImageSrc is set. setTabLayoutTitle swaps the title for tabs and reports taps through
 * tabSelectedListener.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.privovio.laochien.R
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.utils.sdpToPx
import com.google.android.material.tabs.TabLayout
import unnamed.observing

class Navigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Passing exactly this value to setTabLayoutTitle leaves the TabLayout's minimum width as
         * the layout defines it.
         */
        const val DEFAULT_TAB_LAYOUT_WIDTH_RES = R.dimen._180sdp
    }

    /**
     * The block given to observing sets the listener on the container view, not on its icon, so
     * the whole button area is tappable; a null value clears it.
     */
    var leftButtonClickListener: OnClickListener? by observing(null as OnClickListener?) {
        findViewById<LinearLayout>(R.id.btn_left).setOnClickListener(leftButtonClickListener)
    }

    var rightButtonClickListener: OnClickListener? by observing(null as OnClickListener?) {
        findViewById<ConstraintLayout>(R.id.btn_right).setOnClickListener(rightButtonClickListener)
    }

    var rightText2ClickListener: OnClickListener? by observing(null as OnClickListener?) {
        findViewById<TextView>(R.id.tv_right_2).setOnClickListener(rightText2ClickListener)
    }

    var rightButton2ClickListener: OnClickListener? by observing(null as OnClickListener?) {
        findViewById<ConstraintLayout>(R.id.btn_right2).setOnClickListener(rightButton2ClickListener)
    }

    var leftText: String? by observing(null as String?) {
        setNavigationLeftText(leftText)
    }

    var rightText: String? by observing(null as String?) {
        setNavigationRightText(rightText)
    }

    var rightText2: String? by observing(null as String?) {
        setNavigationRightText2(rightText2)
    }

    @DrawableRes
    var rightImageSrc: Int? = null
        set(value) {
            // The backing field is kept because setNavigationRightText reads it to decide whether
            // the image may reappear.
            field = value
            if (value != null) {
                // This shows the image even when tv_right is visible; only setNavigationRightText
                // hides it again.
                findViewById<ImageView>(R.id.imgv_right).setImageResource(value)
                findViewById<ImageView>(R.id.imgv_right).visibility = View.VISIBLE
            } else {
                // Resource 0 clears the drawable, so a later VISIBLE shows nothing stale.
                findViewById<ImageView>(R.id.imgv_right).setImageResource(0)
                findViewById<ImageView>(R.id.imgv_right).visibility = View.GONE
            }
        }

    @DrawableRes
    var right2ImageSrc: Int? = null
        set(value) {
            field = value
            if (value != null) {
                findViewById<ImageView>(R.id.imgv_right2).setImageResource(value)
                findViewById<ImageView>(R.id.imgv_right2).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.imgv_right2).setImageResource(0)
                findViewById<ImageView>(R.id.imgv_right2).visibility = View.GONE
            }
        }

    var title: String? by observing(null as String?) {
        setNavigationTitle(title)
    }

    /**
     * A no-op default lets onTabSelected call it without a null check.
     */
    var tabSelectedListener: (position: Int) -> Unit = {}

    init {
        // Attaching to this must happen first: every findViewById below searches the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.navigation, this, true)

        // A view built in code passes null attrs, so none of these defaults run and the children
        // keep the layout's own state.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.Navigation, 0, 0)
            val resourceId = typedArray.getResourceId(
                R.styleable.Navigation_navigation_title,
                R.string.empty
            )
            // With the R.string.empty fallback, an unset attribute gives an empty title, which
            // setNavigationTitle turns invisible.
            val title = resources.getText(resourceId).toString()
            setNavigationTitle(title)

            val titleColor = typedArray.getResourceId(
                R.styleable.Navigation_navigation_title_color,
                R.color.white
            )
            // The attribute is read as a colour resource id and resolved through getResColor, with
            // white as the fallback.
            setNavigationTitleColor(getResColor(titleColor))

            val leftButtonDrawable =
                typedArray.getResourceId(R.styleable.Navigation_navigation_left_btn, 0)
            // 0 means the attribute is missing, so the left icon is removed from the layout.
            if (leftButtonDrawable != 0) {
                findViewById<ImageView>(R.id.imgv_left).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        leftButtonDrawable
                    )
                )
                findViewById<ImageView>(R.id.imgv_left).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.imgv_left).visibility = View.GONE
            }

            val rightButtonDrawable =
                typedArray.getResourceId(R.styleable.Navigation_navigation_right_btn, 0)
            if (rightButtonDrawable != 0) {
                // Going through the setter records the id in rightImageSrc, so the right text can
                // later restore the image.
                rightImageSrc = rightButtonDrawable
            } else {
                findViewById<ImageView>(R.id.imgv_right).visibility = View.GONE
            }

            val rightButtonDrawable2 =
                typedArray.getResourceId(R.styleable.Navigation_navigation_right_btn2, 0)
            if (rightButtonDrawable2 != 0) {
                right2ImageSrc = rightButtonDrawable2
            } else {
                findViewById<ImageView>(R.id.imgv_right2).visibility = View.GONE
            }

            val resourceIdLeftText = typedArray.getResourceId(
                R.styleable.Navigation_navigation_left_text,
                R.string.empty
            )
            setNavigationLeftText(resources.getText(resourceIdLeftText).toString())

            val resourceIdRightText = typedArray.getResourceId(
                R.styleable.Navigation_navigation_right_text,
                R.string.empty
            )
            // This runs after the right image is set, so a non-empty right text from XML hides the
            // image.
            setNavigationRightText(resources.getText(resourceIdRightText).toString())

            val resourceIdRightText2 = typedArray.getResourceId(
                R.styleable.Navigation_navigation_right_text_2,
                R.string.empty
            )
            setNavigationRightText2(resources.getText(resourceIdRightText2).toString())

            // The TypedArray is recycled only after every attribute has been read.
            typedArray.recycle()
        }
    }

    /**
     * 設置 tabLayout
     */
    fun setTabLayoutTitle(
        titles: List<String>,
        @DimenRes widthRes : Int = DEFAULT_TAB_LAYOUT_WIDTH_RES
    ) : TabLayout {
        // The TabLayout is returned so callers can style it further.
        return findViewById<TabLayout>(R.id.tabLayout).apply {
            visibility = View.VISIBLE
            this@Navigation.findViewById<TextView>(R.id.tv_title).visibility = View.GONE

            // Any width other than the default is converted with sdpToPx and applied as the
            // strip's minimum width.
            if (widthRes != DEFAULT_TAB_LAYOUT_WIDTH_RES){
                minimumWidth = this@Navigation.context.sdpToPx(widthRes).toInt()
            }

            // Each call appends tabs and adds another listener, so calling it twice duplicates the
            // tabs and fires tabSelectedListener twice per tap.
            titles.forEachIndexed { index, s ->
                val tab = newTab().also { tab ->
                    tab.text = s
                    // The index goes in the tag because onTabSelected reads the position back from
                    // it.
                    tab.tag = index
                }

                (tab.view as LinearLayout).apply {
                    // This splits the strip evenly: a width of 360 px with 3 titles gives each tab
                    // 120 px. Before layout the width is 0, so the minimum is 0. An empty list
                    // never enters the loop, so there is no division by zero.
                    minimumWidth = this@Navigation.findViewById<TabLayout>(R.id.tabLayout).width / titles.size
                }

                addTab(tab)
            }

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val position = tab?.tag
                    // Tabs whose tag is not an Int, such as tabs added elsewhere, are ignored.
                    if (position is Int) {
                        tabSelectedListener(position)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
        }
    }

    fun setTabPosition(position: Int) {
        // An out-of-range position yields null and does nothing. Selecting a different tab goes
        // through onTabSelected and so reaches tabSelectedListener.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
    }

    private fun setNavigationTitle(title: String?) {
        findViewById<TextView>(R.id.tv_title).apply {
            text = title
            // isInvisible keeps the title's space, unlike the left and right texts, which become
            // GONE.
            isInvisible = title.isNullOrEmpty()
        }
    }

    private fun setNavigationTitleColor(color: Int) {
        findViewById<TextView>(R.id.tv_title).setTextColor(color)
    }

    private fun setNavigationLeftText(text: String?) {
        findViewById<TextView>(R.id.tv_left).apply {
            this.text = text
            isVisible = !text.isNullOrEmpty()
        }
    }

    private fun setNavigationRightText(text: String?) {
        findViewById<TextView>(R.id.tv_right).apply {
            this.text = text
            isVisible = !text.isNullOrEmpty()
        }
        // Text and image never show together; the image returns only if rightImageSrc holds an id.
        if (findViewById<TextView>(R.id.tv_right).isVisible) {
            findViewById<ImageView>(R.id.imgv_right).visibility = View.GONE
        } else {
            rightImageSrc?.let {
                findViewById<ImageView>(R.id.imgv_right).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The second right text does not touch imgv_right2, so both can show at once.
     */
    private fun setNavigationRightText2(text: String?) {
        findViewById<TextView>(R.id.tv_right_2).apply {
            this.text = text
            isVisible = !text.isNullOrEmpty()
        }
    }

}
