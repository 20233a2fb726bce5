package com.privovio.cunstomgroup.stylesetting.adddialog

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

/**
 * [checkBoxUnCheckBorderColor] is the mark shown beside a group that doesn't hold the stock yet.
 */
@Parcelize
data class CheckCellStyle(
    @DrawableRes val checkBoxUnCheckBorderColor: Int = R.drawable.ic_list_icon_checking
) : Parcelable
