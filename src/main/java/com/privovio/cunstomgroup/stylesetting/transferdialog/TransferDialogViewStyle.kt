/*
 * Parcelable wrapper holding the transfer dialog's cell style, which defaults to
 * TransferCellStyle().
 */
package com.privovio.cunstomgroup.stylesetting.transferdialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TransferDialogViewStyle(
    val transferCellStyle: TransferCellStyle = TransferCellStyle()
) : Parcelable
