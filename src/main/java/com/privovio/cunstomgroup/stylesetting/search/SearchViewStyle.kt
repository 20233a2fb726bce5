/*
 * Holds the search page's colours, its title text and four nested cell styles. Derived getters
 * give each screen zone its colour from a shared stored field. Unlike the other style classes, it
 * writes and reads its Parcel by hand. writeToParcel emits fourteen ints, then the title, then the
 * nested styles, and CREATOR must read them back in exactly that order. Adding, removing or
 * reordering a property means changing the int array, the IntArray size and the index mapping
 * together.
 */
package com.privovio.cunstomgroup.stylesetting.search

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.privovio.cunstomgroup.R

/**
 * Colours of the search page. The title zones and lists take the backgrounds of the zone they
 * sit in: [popularScreenBackground] for the page, popular stocks and history titles,
 * [resultScreenBackground] for the results.
 */
data class SearchViewStyle(
    @ColorRes val statusBarBackground: Int = R.color.black_191818,
    @ColorRes val topLayoutBackground: Int = R.color.white,
    @ColorRes val editTextLayoutBackground: Int = R.color.white,
    @ColorRes val titleTextColor: Int = R.color.gray_1d1d1d,
    @ColorRes val categoryLabelTextColor: Int = R.color.gray_a1a1a1,
    @ColorRes val popularScreenBackground: Int = R.color.gray_1d1d1d,
    val popularStockCellStyle: PopularStockCellStyle = PopularStockCellStyle(),
    @ColorRes val resultScreenBackground: Int = R.color.black_191818,
    val resultCellStyle: SearchResultCellStyle = SearchResultCellStyle(),
    @ColorRes val historyTextColor: Int = R.color.gray_a1a1a1,
    @ColorRes val clearHistoryTextColor: Int = R.color.gray_a1a1a1,
    @ColorRes val noResultTextColor: Int = R.color.gray_1d1d1d,
    @ColorRes val noResultBackground: Int = R.color.white,
    @DrawableRes val noResultImage: Int = R.color.black_191818,
    val historyCellStyle: HistoryCellStyle = HistoryCellStyle(),
    val searchEditTextStyle: SearchEditTextStyle = SearchEditTextStyle(),
    val title: String = "搜尋",
    @ColorRes val titleColor: Int = R.color.white,
    @ColorRes val backImageColor: Int = R.color.white
) : Parcelable {

    /**
     * An alias of resultCellStyle that adds no state.
     */
    val searchResultCellStyle: SearchResultCellStyle get() = resultCellStyle
    val backgroundColor: Int get() = popularScreenBackground
    val popularSearchBackgroundColor: Int get() = popularScreenBackground
    val popularSearchTitleBackgroundColor: Int get() = popularScreenBackground
    /**
     * Both title-text getters, here and searchResultTitleTextColor, read categoryLabelTextColor,
     * so one change recolours both labels.
     */
    val popularSearchTitleTextColor: Int get() = categoryLabelTextColor
    val historyTitleBackgroundColor: Int get() = popularScreenBackground
    val historyTitleTextColor: Int get() = historyTextColor
    val historyClearIconColor: Int get() = clearHistoryTextColor
    /**
     * The history list background comes from the nested HistoryCellStyle, not from a field of this
     * class.
     */
    val historyBackgroundColor: Int get() = historyCellStyle.cellBackground
    val searchBackgroundColor: Int get() = resultScreenBackground
    val searchResultTitleBackgroundColor: Int get() = resultScreenBackground
    val searchResultTitleTextColor: Int get() = categoryLabelTextColor

    /**
     * Nothing in the parcel is a file descriptor, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Read back in the same order by CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order is the wire format: the i-th value written is ints[i] in CREATOR. For
        // example, noResultImage is the twelfth value written and is read back as ints[11].
        intArrayOf(
            statusBarBackground, topLayoutBackground, editTextLayoutBackground, titleTextColor,
            categoryLabelTextColor, popularScreenBackground, resultScreenBackground, historyTextColor,
            clearHistoryTextColor, noResultTextColor, noResultBackground, noResultImage, titleColor,
            backImageColor
        ).forEach { parcel.writeInt(it) }
        // The title goes after all fourteen ints. The property is non-null, so a string is always
        // written.
        parcel.writeString(title)
        // writeParcelable also writes each nested style's class, so readParcelable can rebuild it.
        // These four calls must keep the same order as the reads.
        parcel.writeParcelable(popularStockCellStyle, flags)
        parcel.writeParcelable(resultCellStyle, flags)
        parcel.writeParcelable(historyCellStyle, flags)
        parcel.writeParcelable(searchEditTextStyle, flags)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup reads.
     */
    companion object CREATOR : Parcelable.Creator<SearchViewStyle> {
        override fun createFromParcel(parcel: Parcel): SearchViewStyle {
            // The IntArray initializer runs in index order, so the readInt calls follow the write
            // order. The size must stay 14 to match writeToParcel.
            val ints = IntArray(14) { parcel.readInt() }
            // A null string read back becomes empty instead of breaking the non-null title.
            val title = parcel.readString().orEmpty()
            // This class's own loader is used to find the nested style classes.
            val loader = SearchViewStyle::class.java.classLoader
            // Each nested style is asserted non-null with !!, so a parcel that lacks one throws a
            // NullPointerException instead of falling back to the default.
            return SearchViewStyle(
                statusBarBackground = ints[0],
                topLayoutBackground = ints[1],
                editTextLayoutBackground = ints[2],
                titleTextColor = ints[3],
                categoryLabelTextColor = ints[4],
                popularScreenBackground = ints[5],
                resultScreenBackground = ints[6],
                historyTextColor = ints[7],
                clearHistoryTextColor = ints[8],
                noResultTextColor = ints[9],
                noResultBackground = ints[10],
                noResultImage = ints[11],
                titleColor = ints[12],
                backImageColor = ints[13],
                title = title,
                popularStockCellStyle = parcel.readParcelable(loader)!!,
                resultCellStyle = parcel.readParcelable(loader)!!,
                historyCellStyle = parcel.readParcelable(loader)!!,
                searchEditTextStyle = parcel.readParcelable(loader)!!
            )
        }

        /**
         * Returns an array of nulls for the framework to fill, as the Creator contract requires.
         */
        override fun newArray(size: Int): Array<SearchViewStyle?> = arrayOfNulls(size)
    }
}
