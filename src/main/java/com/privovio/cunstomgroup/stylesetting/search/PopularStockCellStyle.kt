/*
 * A Parcelable style for a popular-stock cell: background and text colours plus a drawable tag,
 * also exposed under alias getters.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privovio.cunstomgroup.R
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PopularStockCellStyle(
    @ColorRes val cellBackground: Int = R.color.gray_2c2c2c,
    @ColorRes val textColor: Int = R.color.white,
    @DrawableRes val tagImage: Int = R.drawable.ic_hotsearch_icon_fire
) : Parcelable {
    /**
     * These aliases forward stored fields and add nothing to the parcel.
     */
    val backgroundColor: Int get() = cellBackground
    val topThreeIcon: Int get() = tagImage
}
