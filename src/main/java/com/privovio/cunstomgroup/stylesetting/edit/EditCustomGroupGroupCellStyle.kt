package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.EditTextStyle
import kotlinx.android.parcel.Parcelize

/**
 * [checkBoxUnCheckBorderColor] tints the row's action icons, [unselectedLineColor] its divider.
 */
@Parcelize
data class EditCustomGroupGroupCellStyle(
    @ColorRes val cellBackground: Int = R.color.gray_1d1d1d,
    @ColorRes val groupNameTextColor: Int = R.color.white,
    @ColorRes val checkBoxUnCheckBorderColor: Int = R.color.white,
    @ColorRes val unselectedLineColor: Int = R.color.gray_414141,
    val deleteGroupButtonStyle: ButtonStyleSetting = ButtonStyleSetting(
        textColor = R.color.gray_1d1d1d,
        backgroundTintUnPressed = R.color.white
    ),
    val editEditText: EditTextStyle = EditTextStyle()
) : Parcelable
