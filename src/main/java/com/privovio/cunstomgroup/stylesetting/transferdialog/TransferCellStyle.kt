package com.privovio.cunstomgroup.stylesetting.transferdialog

import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

/**
 * [deleteImage] closes the dialog; [checkBoxUnCheckBorderColor] marks each group the stock can
 * move to.
 */
@Parcelize
data class TransferCellStyle(
    @DrawableRes val deleteImage: Int = R.drawable.ic_edit_icon_delete,
    @DrawableRes val checkBoxUnCheckBorderColor: Int = R.drawable.ic_list_icon_checking
) : Parcelable
