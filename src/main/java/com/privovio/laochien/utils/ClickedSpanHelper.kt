/*
 * Builds clickable, link-coloured text for one TextView. The constructor turns every "&quot;" in
 * the content into a double quote and wraps the result in a single SpannableString that the
 * setters share. setOnUrlClickListener and setCommKeysClickListener add ClickableSpans to that
 * string, and each setter returns the helper so calls can be chained. build() must come last,
 * because only build() puts the spanned string on the view and installs LinkMovementMethod, which
 * makes the spans respond to taps. The plain click and long-click setters pass events on only when
 * the TextView reports no selection.
 */
package com.privovio.laochien.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privovio.laochien.R

class ClickedSpanHelper(private val textView: TextView, private val content: String) {
    /**
     * Both the span offsets and the text that is shown come from this unescaped copy, so the two
     * always line up.
     */
    private val mContent = content.replace("&quot;", "\"")
    private val spannableString = SpannableString(mContent)
    private val numberRegex = Regex("[0-9]")
    private val linkColor = ContextCompat.getColor(textView.context, R.color.blue_link)

    fun setOnUrlClickListener(listener:(url:String)->Unit) : ClickedSpanHelper{
        textView.autoLinkMask = Linkify.WEB_URLS
        textView.text = mContent
        (textView.text as? SpannableString)?.apply {
            getSpans(0, this.length, URLSpan::class.java).forEach { span ->
                val start = getSpanStart(span)
                val end = getSpanEnd(span)
                spannableString.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = linkColor
                    }
                    override fun onClick(widget: View) {
                        listener(span.url)
                    }
                }, start, end, 0)
            }
            // This runs only when the cast succeeds. The EMAIL_ADDRESSES mask is still set when
            // build() later assigns the text.
            textView.autoLinkMask = Linkify.EMAIL_ADDRESSES
        }
        return this
    }

    fun setCommKeysClickListener(commKeys:List<String>,listener: (commkey: String) -> Unit) : ClickedSpanHelper{
        commKeys.forEach { commKey ->
            val index = mContent.indexOf(commKey)
            // Only the first occurrence of each key is considered. A key that is missing, or that
            // has a digit just before it, is skipped. For example, key "233" in "12330" is found
            // at index 1, but the "1" before it is a digit, so it is skipped.
            if (index == -1 || index !=0 && numberRegex.matches(mContent[index-1].toString())) {
                return@forEach
            }
            // This skips a key that has a digit right after it. For example, key "233" in "2330x"
            // ends at index 2, which is not the last index (4), and the next character "0" is a
            // digit.
            if (index + commKey.length-1 !=mContent.lastIndex && numberRegex.matches(mContent[index + commKey.length].toString())) {
                return@forEach
            }
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = linkColor
                }
                override fun onClick(widget: View) {
                    listener(commKey)
                }
            }, index, index+commKey.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun setClickListener(l: View.OnClickListener) :ClickedSpanHelper{
        textView.setOnClickListener {
            val view = it as TextView
            // Both ends of the selection are -1 only when nothing is selected, so a tap made while
            // selecting text is not forwarded.
            if (view.selectionStart == -1 && view.selectionEnd == -1) {
                l.onClick(it)
            }
        }
        return this
    }

    fun setLongClickListener(listener: ()->Unit) : ClickedSpanHelper{
        textView.setOnLongClickListener {
            val view = it as TextView
            if (view.selectionStart == -1 && view.selectionEnd == -1) {
                listener.invoke()
            }
            // The method returns true even when the listener is skipped, so the long click is
            // always consumed.
            true
        }
        return this
    }

    fun build() {
        textView.apply {
            text = spannableString
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
