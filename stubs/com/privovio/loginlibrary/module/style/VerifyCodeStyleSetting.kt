// Stand-in for the maker's absent loginlibrary: the look of a verify-code screen the stand-in does not have (resource ids).
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VerifyCodeStyleSetting(
    val titleTextColor: Int = 0,
    val verifyCodeDurationTextColor: Int = 0,
    val verifyCodeSendHasDoneInfoTextColor: Int = 0,
    val cellphoneTextColor: Int = 0,
    val editTextInputInfoTextColor: Int = 0,
    val editTextBackgroundColor: Int = 0,
    val editTextTextColor: Int = 0,
    val editTextHintTextColor: Int = 0,
    val editTextBorderColor: Int = 0,
    val editTextBorderWidth: Int = 0,
    val resendButtonEnableTextColor: Int = 0,
    val resendButtonUnableTextColor: Int = 0,
    val requestButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val verifySuccessImage: Int = 0,
    val verifySuccessInfoTextColor: Int = 0,
    val successAndUseAppButtonStyle: ButtonStyleSetting = ButtonStyleSetting()
) : Parcelable {

    class Builder {
        private var setting = VerifyCodeStyleSetting()

        fun setTitleTextColor(color: Int) = apply { setting = setting.copy(titleTextColor = color) }
        fun setVerifyCodeDurationTextColor(color: Int) = apply { setting = setting.copy(verifyCodeDurationTextColor = color) }
        fun setVerifyCodeSendHasDoneInfoTextColor(color: Int) = apply { setting = setting.copy(verifyCodeSendHasDoneInfoTextColor = color) }
        fun setCellphoneTextColor(color: Int) = apply { setting = setting.copy(cellphoneTextColor = color) }
        fun setEditTextInputInfoTextColor(color: Int) = apply { setting = setting.copy(editTextInputInfoTextColor = color) }
        fun setEditTextBackgroundColor(color: Int) = apply { setting = setting.copy(editTextBackgroundColor = color) }
        fun setEditTextTextColor(color: Int) = apply { setting = setting.copy(editTextTextColor = color) }
        fun setEditTextHintTextColor(color: Int) = apply { setting = setting.copy(editTextHintTextColor = color) }
        fun setEditTextBorderColor(color: Int) = apply { setting = setting.copy(editTextBorderColor = color) }
        fun setEditTextBorderWidth(dimen: Int) = apply { setting = setting.copy(editTextBorderWidth = dimen) }
        fun setResendButtonEnableTextColor(color: Int) = apply { setting = setting.copy(resendButtonEnableTextColor = color) }
        fun setResendButtonUnableTextColor(color: Int) = apply { setting = setting.copy(resendButtonUnableTextColor = color) }
        fun setRequestButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(requestButtonStyle = builder.build()) }
        fun setVerifySuccessImage(drawable: Int) = apply { setting = setting.copy(verifySuccessImage = drawable) }
        fun setVerifySuccessInfoTextColor(color: Int) = apply { setting = setting.copy(verifySuccessInfoTextColor = color) }
        fun setSuccessAndUseAppButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(successAndUseAppButtonStyle = builder.build()) }
        fun build() = setting
    }
}
