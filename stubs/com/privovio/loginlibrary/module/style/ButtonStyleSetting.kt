// Stand-in for the maker's absent loginlibrary: a button's colours by state (resource ids, 0 = not set).
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ButtonStyleSetting(
    val enableBackgroundColor: Int = 0,
    val activeBackgroundColor: Int = 0,
    val unableBackgroundColor: Int = 0,
    val enableTextColor: Int = 0,
    val activeTextColor: Int = 0,
    val unableTextColor: Int = 0,
    val enableBorderColor: Int = 0,
    val activeBorderColor: Int = 0,
    val unableBorderColor: Int = 0,
    val borderWidth: Int = 0
) : Parcelable {

    class Builder {
        private var setting = ButtonStyleSetting()

        fun setEnableBackgroundColor(color: Int) = apply { setting = setting.copy(enableBackgroundColor = color) }
        fun setActiveBackgroundColor(color: Int) = apply { setting = setting.copy(activeBackgroundColor = color) }
        fun setUnableBackgroundColor(color: Int) = apply { setting = setting.copy(unableBackgroundColor = color) }
        fun setEnableTextColor(color: Int) = apply { setting = setting.copy(enableTextColor = color) }
        fun setActiveTextColor(color: Int) = apply { setting = setting.copy(activeTextColor = color) }
        fun setUnableTextColor(color: Int) = apply { setting = setting.copy(unableTextColor = color) }
        fun setEnableBorderColor(color: Int) = apply { setting = setting.copy(enableBorderColor = color) }
        fun setActiveBorderColor(color: Int) = apply { setting = setting.copy(activeBorderColor = color) }
        fun setUnableBorderColor(color: Int) = apply { setting = setting.copy(unableBorderColor = color) }
        fun setBorderWidth(dimen: Int) = apply { setting = setting.copy(borderWidth = dimen) }
        fun build() = setting
    }
}
