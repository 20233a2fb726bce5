package com.privovio.cunstomgroup.stylesetting.edit

import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.stylesetting.ButtonStyleSetting
import com.privovio.cunstomgroup.stylesetting.TabLayoutStyle
import kotlinx.android.parcel.Parcelize

/**
 * [tabLayoutStyle] styles the group tabs, [tabLayoutStyle2] the stocks / groups switch;
 * [statusBarBackground] is the top bar behind [statusBarLayoutBackground]'s back button and the
 * title in [statusBarTextColor].
 */
@Parcelize
data class EditCustomGroupViewStyle(
    @ColorRes val background: Int = R.color.gray_1d1d1d,
    val tabLayoutStyle: TabLayoutStyle = TabLayoutStyle(),
    val tabLayoutStyle2: TabLayoutStyle = TabLayoutStyle(
        tabTextSelected = R.color.white,
        tabIndicator = R.color.gray_a9a9a9,
        tabBackgroundSelected = android.R.color.transparent,
        tabUnSelected = R.color.gray_8b8b8b
    ),
    @ColorRes val statusBarBackground: Int = R.color.black_191818,
    val searchButton: ButtonStyleSetting = ButtonStyleSetting(),
    val editButton: ButtonStyleSetting = ButtonStyleSetting(backgroundTintUnPressed = R.color.orange_f97b05),
    val stockCellStyle: EditCustomGroupStockCellStyle = EditCustomGroupStockCellStyle(),
    @ColorRes val emptyTextColor: Int = R.color.white,
    val groupCellStyle: EditCustomGroupGroupCellStyle = EditCustomGroupGroupCellStyle(),
    val statusBarLayoutBackground: ButtonStyleSetting = ButtonStyleSetting(
        backgroundTintUnPressed = android.R.color.transparent,
        backgroundTintPressed = android.R.color.transparent
    ),
    @ColorRes val statusBarTextColor: Int = R.color.white,
    @DrawableRes val errorNetworkImage: Int = R.drawable.ic_error_network,
    @DrawableRes val errorServerImage: Int = R.drawable.ic_error_server
) : Parcelable
