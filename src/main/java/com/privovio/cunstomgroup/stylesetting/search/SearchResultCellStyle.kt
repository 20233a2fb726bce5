/*
 * A Parcelable colour set for one search-result row. Its stored fields are read through the same
 * four alias names that HistoryCellStyle exposes.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

/**
 * A result row: name in [lineColor], key in [unselectedText], add icon tinted
 * [unselectedLineColor], on [checkBoxUnCheckBorderColor].
 */
@Parcelize
data class SearchResultCellStyle(
    @ColorRes val checkBoxUnCheckBorderColor: Int = R.color.black_191818,
    @ColorRes val lineColor: Int = R.color.white,
    @ColorRes val unselectedText: Int = R.color.gray_8b8b8b,
    @ColorRes val unselectedLineColor: Int = R.color.white
) : Parcelable {
    /**
     * To change what a getter returns, edit the stored field it forwards. The getters carry no
     * state of their own and are not parcelled.
     */
    val backgroundColor: Int get() = checkBoxUnCheckBorderColor
    val stockNameTextColor: Int get() = lineColor
    val stockKeyTextColor: Int get() = unselectedText
    val addStockIconColor: Int get() = unselectedLineColor
}
