/*
 * Parcelable wrapper for the add dialog, holding only its CheckCellStyle.
 */
package com.privovio.cunstomgroup.stylesetting.adddialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddDialogViewStyle(
    val checkCellStyle: CheckCellStyle = CheckCellStyle()
) : Parcelable
