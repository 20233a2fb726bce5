/*
 * A Parcelable set of colour resources that styles a button: a text colour, and a background tint
 * that changes while the button is pressed.
 */
package com.privovio.cunstomgroup.stylesetting

import android.content.res.ColorStateList
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ButtonStyleSetting(
    @ColorRes val textColor: Int = R.color.gray_1d1d1d,
    @ColorRes val backgroundTintPressed: Int = R.color.gray_a1a1a1,
    @ColorRes val backgroundTintUnPressed: Int = R.color.yellow_ffd22c
) : Parcelable {

    /**
     * The text colour applies to text views only; the tint needs a background on the view.
     */
    fun appendStyleToView(button: View) {
        val context = button.context
        (button as? TextView)?.setTextColor(ContextCompat.getColor(context, textColor))
        // Order matters: a ColorStateList takes the first state set that matches, and the empty
        // set matches every state, so pressed must come first.
        ViewCompat.setBackgroundTintList(
            button,
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()),
                intArrayOf(
                    ContextCompat.getColor(context, backgroundTintPressed),
                    ContextCompat.getColor(context, backgroundTintUnPressed)
                )
            )
        )
    }
}
