package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

/**
 * [checkBoxUnCheckBorderColor] tints the row's action icons, [unselectedLineColor] its divider.
 */
@Parcelize
data class EditCustomGroupStockCellStyle(
    @ColorRes val cellBackground: Int = R.color.gray_1d1d1d,
    @ColorRes val stockIdTextColor: Int = R.color.white,
    @ColorRes val stockNameTextColor: Int = R.color.white,
    @ColorRes val checkBoxUnCheckBorderColor: Int = R.color.white,
    @ColorRes val unselectedLineColor: Int = R.color.gray_414141
) : Parcelable
