// Stand-in for the maker's absent loginlibrary: the sign-in screen's look (resource ids, 0 = not set).
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LoginStyleSetting(
    val backgroundImgResId: Int = 0,
    val topForegroundImgResId: Int = 0,
    val topAppLogoImgResId: Int = 0,
    val editTextBackgroundColor: Int = 0,
    val editTextBorderColor: Int = 0,
    val editTextHintColor: Int = 0,
    val editTextTextColor: Int = 0,
    val accountStartNoInputDrawable: Int = 0,
    val accountStartActiveDrawable: Int = 0,
    val passwordStartNoInputDrawable: Int = 0,
    val passwordStartActiveDrawable: Int = 0,
    val registryTextColor: Int = 0,
    val forgotPasswordTextColor: Int = 0,
    val rememberTextColor: Int = 0,
    val loginButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val firstUseButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val firstUseBackgroundResId: Int = 0,
    val firstUseTopLogoImg: Int = 0,
    val firstUseHasAccountTextColor: Int = 0,
    val firstUseCanClose: Boolean = true,
    val firstUsePageCloseIconDrawable: Int = 0,
    val rememberPasswordSwitchOffBackground: Int = 0,
    val rememberPasswordSwitchOnBackground: Int = 0
) : Parcelable {

    class Builder {
        private var setting = LoginStyleSetting()

        fun setBackgroundImgResId(drawable: Int) = apply { setting = setting.copy(backgroundImgResId = drawable) }
        fun setTopForegroundImgResId(drawable: Int) = apply { setting = setting.copy(topForegroundImgResId = drawable) }
        fun setTopAppLogoImgResId(drawable: Int) = apply { setting = setting.copy(topAppLogoImgResId = drawable) }
        fun setEditTextBackgroundColor(color: Int) = apply { setting = setting.copy(editTextBackgroundColor = color) }
        fun setEditTextBorderColor(color: Int) = apply { setting = setting.copy(editTextBorderColor = color) }
        fun setEditTextHintColorLogin(color: Int) = apply { setting = setting.copy(editTextHintColor = color) }
        fun setEditTextTextColor(color: Int) = apply { setting = setting.copy(editTextTextColor = color) }
        fun setEditTextLoginAccountStartNoInputDrawable(drawable: Int) = apply { setting = setting.copy(accountStartNoInputDrawable = drawable) }
        fun setEditTextLoginAccountStartActiveDrawable(drawable: Int) = apply { setting = setting.copy(accountStartActiveDrawable = drawable) }
        fun setEditTextLoginPasswordStartNoInputDrawable(drawable: Int) = apply { setting = setting.copy(passwordStartNoInputDrawable = drawable) }
        fun setEditTextLoginPasswordStartActiveDrawable(drawable: Int) = apply { setting = setting.copy(passwordStartActiveDrawable = drawable) }
        fun setRegistryTextColor(color: Int) = apply { setting = setting.copy(registryTextColor = color) }
        fun setForgotPasswordTextColor(color: Int) = apply { setting = setting.copy(forgotPasswordTextColor = color) }
        fun setRememberTextColor(color: Int) = apply { setting = setting.copy(rememberTextColor = color) }
        fun setLoginRequestButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(loginButtonStyle = builder.build()) }
        fun setFirstUseButtonStyleSetting(builder: ButtonStyleSetting.Builder) = apply { setting = setting.copy(firstUseButtonStyle = builder.build()) }
        fun setFirstUseBackgroundResId(drawable: Int) = apply { setting = setting.copy(firstUseBackgroundResId = drawable) }
        fun setFirstUseTopLogoImg(drawable: Int) = apply { setting = setting.copy(firstUseTopLogoImg = drawable) }
        fun setFirstUseHasAccountTextColor(color: Int) = apply { setting = setting.copy(firstUseHasAccountTextColor = color) }
        fun setFirstUseCanClose(canClose: Boolean) = apply { setting = setting.copy(firstUseCanClose = canClose) }
        fun setFirstUsePageCloseIconDrawable(drawable: Int) = apply { setting = setting.copy(firstUsePageCloseIconDrawable = drawable) }
        fun setLoginRememberPasswordSwitchOffBackground(drawable: Int) = apply { setting = setting.copy(rememberPasswordSwitchOffBackground = drawable) }
        fun setLoginRememberPasswordSwitchOnBackground(drawable: Int) = apply { setting = setting.copy(rememberPasswordSwitchOnBackground = drawable) }
        fun build() = setting
    }
}
