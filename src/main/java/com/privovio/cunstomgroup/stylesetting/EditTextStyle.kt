/*
 * A Parcelable pair of colour resources applied to an EditText as a flat background colour and a
 * text colour.
 */
package com.privovio.cunstomgroup.stylesetting

import android.os.Parcelable
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EditTextStyle(
    @ColorRes val background: Int = R.color.gray_3d3d3d,
    @ColorRes val textColor: Int = R.color.white
) : Parcelable {

    /**
     * Setting a plain colour replaces any existing background drawable, such as an underline, with
     * a flat colour.
     */
    fun appendStyleToView(editText: EditText) {
        editText.setBackgroundColor(ContextCompat.getColor(editText.context, background))
        editText.setTextColor(ContextCompat.getColor(editText.context, textColor))
    }
}
