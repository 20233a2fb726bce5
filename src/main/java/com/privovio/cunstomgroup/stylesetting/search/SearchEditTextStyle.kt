/*
 * Holds colour and drawable resources for the search input. appendStyleToView applies the colours
 * to a given EditText.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Build
import android.os.Parcelable
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchEditTextStyle(
    @ColorRes val hintText: Int = R.color.gray_8b8b8b,
    @ColorRes val inputText: Int = R.color.white,
    @ColorRes val cursorColor: Int = R.color.white,
    @DrawableRes val deleteTextImage: Int = R.drawable.ic_edit_icon_delete
) : Parcelable {
    /**
     * appendStyleToView never sets this icon, so the clear button's drawable must be read from
     * here.
     */
    val inputClearIcon: Int get() = deleteTextImage

    companion object {
        fun appendStyleToView(editText: EditText, style: SearchEditTextStyle) {
            val context = editText.context
            // Resource IDs are resolved against the EditText's own context, so themed colours
            // follow that view.
            editText.setHintTextColor(ContextCompat.getColor(context, style.hintText))
            editText.setTextColor(ContextCompat.getColor(context, style.inputText))
            // textCursorDrawable exists only from API 29. On older devices the cursor keeps its
            // default colour, and a null drawable is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.textCursorDrawable?.setTint(ContextCompat.getColor(context, style.cursorColor))
            }
        }
    }
}
