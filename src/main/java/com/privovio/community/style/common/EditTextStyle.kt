/*
 * Parcelable set of color resource ids for an EditText's text, hint and background, with community
 * defaults. applyStyleToView resolves each id against the view's own context through
 * ContextCompat, so the fields must hold color resource ids, not ARGB values, or getColor throws.
 */
package com.privovio.community.style.common

import android.os.Parcelable
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.privovio.community.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EditTextStyle(
    @ColorRes val textColor: Int = R.color.community_wordlight,
    @ColorRes val hintTextColor: Int = R.color.community_newPost_hint_textColor,
    @ColorRes val backgroundColor: Int = R.color.community_cardbg
) : Parcelable {
    companion object {
        fun applyStyleToView(editText: EditText, style: EditTextStyle) {
            val context = editText.context
            editText.setTextColor(ContextCompat.getColor(context, style.textColor))
            editText.setHintTextColor(ContextCompat.getColor(context, style.hintTextColor))
            editText.setBackgroundColor(ContextCompat.getColor(context, style.backgroundColor))
        }
    }
}
