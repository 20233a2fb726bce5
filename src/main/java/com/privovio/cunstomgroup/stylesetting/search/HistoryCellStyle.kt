/*
 * A Parcelable colour set for one search-history row. Its computed getters rename the stored
 * fields to the names that SearchResultCellStyle also exposes, so both row styles can be read the
 * same way.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcelable
import androidx.annotation.ColorRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

/**
 * A history row: name in [titleTextColor], key in [historyTextColor], add icon tinted
 * [deleteIconImage], divider [bottomLineColor].
 */
@Parcelize
data class HistoryCellStyle(
    @ColorRes val cellBackground: Int = R.color.gray_1d1d1d,
    @ColorRes val bottomLineColor: Int = R.color.gray_414141,
    @ColorRes val deleteIconImage: Int = R.color.white,
    @ColorRes val historyTextColor: Int = R.color.gray_8b8b8b,
    @ColorRes val titleTextColor: Int = R.color.white
) : Parcelable {
    val backgroundColor: Int get() = cellBackground
    val divideLineColor: Int get() = bottomLineColor
    val stockNameTextColor: Int get() = titleTextColor
    val stockKeyTextColor: Int get() = historyTextColor
    /**
     * Reads deleteIconImage, which is annotated as a colour resource, so it is a tint rather than
     * a drawable.
     */
    val addStockIconColor: Int get() = deleteIconImage
}
