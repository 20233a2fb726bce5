// Stand-in for the maker's absent loginlibrary: the look of a forgot-password screen the stand-in does not have (resource ids).
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ForgotPasswordStyleSetting(
    val pageInfoTextColor: Int = 0,
    val titleColor: Int = 0,
    val tabIndicatorColor: Int = 0,
    val selectedTabTextColor: Int = 0,
    val tabBorderColor: Int = 0,
    val tabBorderWidth: Int = 0,
    val unselectedTabBackground: Int = 0,
    val unselectedTabTextColor: Int = 0,
    val editTextBackgroundColor: Int = 0,
    val editTextBorderColor: Int = 0,
    val editTextTextColor: Int = 0,
    val editTextBorderWidth: Int = 0,
    val countryCodeTextColor: Int = 0,
    val countryCodeSeparateLineColor: Int = 0,
    val nextStepButtonStyle: ButtonStyleSetting = ButtonStyleSetting()
) : Parcelable {

    class Builder {
        private var setting = ForgotPasswordStyleSetting()

        fun setPageInfoTextColor(color: Int) = apply { setting = setting.copy(pageInfoTextColor = color) }
        fun setTitleColor(color: Int) = apply { setting = setting.copy(titleColor = color) }
        fun setTabIndicatorColor(color: Int) = apply { setting = setting.copy(tabIndicatorColor = color) }
        fun setSelectedTabTextColor(color: Int) = apply { setting = setting.copy(selectedTabTextColor = color) }
        fun setTabBorderColor(color: Int) = apply { setting = setting.copy(tabBorderColor = color) }
        fun setTabBorderWidth(dimen: Int) = apply { setting = setting.copy(tabBorderWidth = dimen) }
        fun setUnselectedTabBackground(color: Int) = apply { setting = setting.copy(unselectedTabBackground = color) }
        fun setUnselectedTabTextColor(color: Int) = apply { setting = setting.copy(unselectedTabTextColor = color) }
        fun setEditTextBackgroundColor(color: Int) = apply { setting = setting.copy(editTextBackgroundColor = color) }
        fun setEditTextBorderColor(color: Int) = apply { setting = setting.copy(editTextBorderColor = color) }
        fun setEditTextTextColor(color: Int) = apply { setting = setting.copy(editTextTextColor = color) }
        fun setEditTextBorderWidth(dimen: Int) = apply { setting = setting.copy(editTextBorderWidth = dimen) }
        fun setCountryCodeTextColor(color: Int) = apply { setting = setting.copy(countryCodeTextColor = color) }
        fun setCountryCodeSeparateLineColor(color: Int) = apply { setting = setting.copy(countryCodeSeparateLineColor = color) }
        fun setNextStepButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(nextStepButtonStyle = builder.build()) }
        fun build() = setting
    }
}
