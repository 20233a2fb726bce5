/*
 * A settings-style row whose checkbox can be used only when isPro is true. Otherwise it shows a
 * lock, and taps on the lock or the box call IAPHelper.showSubscriptionPage. Its three delegated
 * properties push their values into the inflated views, so the row's state is held in these
 * properties and never read back from the CheckBox.
 */
package com.privovio.laochien.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privovio.laochien.R
import com.privovio.laochien.utils.billing.IAPHelper
import unnamed.observing

class ConditionSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var isPro: Boolean by observing(false) {
        // Losing pro also forces checked to false, so a locked row never shows as on.
        if (!isPro) {
            checked = false
            findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.switcher).isEnabled = false

            findViewById<ImageView>(R.id.iv_lock).setOnClickListener { IAPHelper.showSubscriptionPage() }
            findViewById<CheckBox>(R.id.switcher).setOnClickListener { IAPHelper.showSubscriptionPage() }
        } else {
            findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
            findViewById<CheckBox>(R.id.switcher).isEnabled = true

            findViewById<ImageView>(R.id.iv_lock).setOnClickListener {  }
            findViewById<CheckBox>(R.id.switcher).setOnClickListener(null)
            // The stored onCheckedChangeListener is attached again each time pro is turned on.
            findViewById<CheckBox>(R.id.switcher).setOnCheckedChangeListener(onCheckedChangeListener)
        }
    }
    var checked: Boolean by observing(false) {
        findViewById<CheckBox>(R.id.switcher).isChecked = checked
    }

    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? by observing(null) {
        findViewById<CheckBox>(R.id.switcher).setOnCheckedChangeListener(onCheckedChangeListener)
    }

    init {
        // Inflates with attachToRoot true, so the iv_lock and switcher views that the property
        // blocks look up are children of this layout.
        LayoutInflater.from(context).inflate(R.layout.condition_switch_view, this, true)
    }
}
