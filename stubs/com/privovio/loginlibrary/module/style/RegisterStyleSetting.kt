// Stand-in for the maker's absent loginlibrary: the look of a registration screen the stand-in does not have (resource ids).
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RegisterStyleSetting(
    val titleTextColor: Int = 0,
    val editTextInvalidBorderColor: Int = 0,
    val editTextInvalidTextColor: Int = 0,
    val registerButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val separateLineColor: Int = 0,
    val separateTextColor: Int = 0,
    val registryCellphoneSuggestText: Int = 0,
    val policyTextColor: Int = 0
) : Parcelable {

    class Builder {
        private var setting = RegisterStyleSetting()

        fun setTitleTextColor(color: Int) = apply { setting = setting.copy(titleTextColor = color) }
        fun setEditTextInvalidBorderColor(color: Int) = apply { setting = setting.copy(editTextInvalidBorderColor = color) }
        fun setEditTextInvalidTextColor(color: Int) = apply { setting = setting.copy(editTextInvalidTextColor = color) }
        fun setRegisterButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(registerButtonStyle = builder.build()) }
        fun setSeparateLineColor(color: Int) = apply { setting = setting.copy(separateLineColor = color) }
        fun setSeparateTextColor(color: Int) = apply { setting = setting.copy(separateTextColor = color) }
        fun setRegistryCellphoneSuggestText(text: Int) = apply { setting = setting.copy(registryCellphoneSuggestText = text) }
        fun setPolicyTextColor(color: Int) = apply { setting = setting.copy(policyTextColor = color) }
        fun build() = setting
    }
}
