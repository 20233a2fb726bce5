/*
 * Holds the settings for the stock search screen and turns them into an Intent for SearchActivity
 * when a search is requested. Being Parcelable, the whole configuration, including the add-stock
 * and single-data page handlers, can travel inside Intents or bundles. writeToParcel and
 * createFromParcel must keep the same field order: source type name, style, the two handlers, then
 * the exclude list's count and strings.
 */
package com.privovio.cunstomgroup.page.edit

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import com.privovio.android_backend.request.ApiParam
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.page.adddialog.AddEntryDialogFragment
import com.privovio.cunstomgroup.page.search.IAddStock
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.singledata.DefaultGoToSingleData
import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.cunstomgroup.stylesetting.search.SearchViewStyle

class GoToSearchStock(
    private val stockSourceType: StockSourceType = StockSourceType.TW,
    private val searchViewStyle: SearchViewStyle = SearchViewStyle(),
    private val addStock: IAddStock = AddEntryDialogFragment.Factory(),
    private val goToSingleStockPage: IGoToSingleDataPage = DefaultGoToSingleData(),
    private val excludeHotSearchList: ArrayList<String> = arrayListOf()
) : ISearchStock, Parcelable {

    /**
     * Builds a new Intent on each call from the stored settings plus the given position and
     * apiParam; it does not start the activity.
     */
    override fun onClickGoToSearchStock(context: Context, position: Int, apiParam: ApiParam): Intent {
        return SearchActivity.createIntent(
            context,
            apiParam,
            position,
            stockSourceType,
            goToSingleStockPage,
            searchViewStyle,
            addStock,
            excludeHotSearchList
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored by constant name, so valueOf on read throws if that name no longer matches a
        // StockSourceType constant.
        parcel.writeString(stockSourceType.name)
        // Written without a class header, so the reader must call SearchViewStyle.CREATOR directly
        // rather than readParcelable.
        searchViewStyle.writeToParcel(parcel, 0)
        parcel.writeParcelable(addStock, flags)
        parcel.writeParcelable(goToSingleStockPage, flags)
        // The count prefix tells the reader how many strings follow, e.g. ["2330","2317"] writes 2
        // and then both strings.
        parcel.writeInt(excludeHotSearchList.size)
        excludeHotSearchList.forEach {
            parcel.writeString(it)
        }
    }

    companion object CREATOR : Parcelable.Creator<GoToSearchStock> {
        override fun createFromParcel(parcel: Parcel): GoToSearchStock {

            val stockSourceType = StockSourceType.valueOf(parcel.readString()!!)
            val searchViewStyle = SearchViewStyle.CREATOR.createFromParcel(parcel)
            // The non-null assertion throws if a null handler was read back.
            val iAddStock = parcel.readParcelable<IAddStock>(GoToSearchStock::class.java.classLoader)!!
            val intentCreator = parcel.readParcelable<IGoToSingleDataPage>(GoToSearchStock::class.java.classLoader)!!

            val excludeHotSearchListSize = parcel.readInt()
            val excludeHotSearchList = ArrayList<String>(excludeHotSearchListSize)
            for (i in 0 until excludeHotSearchListSize) {
                // A null entry becomes an empty string, so the rebuilt list holds only non-null
                // values.
                excludeHotSearchList.add(parcel.readString().orEmpty())
            }
            return GoToSearchStock(
                stockSourceType,
                searchViewStyle,
                iAddStock,
                intentCreator,
                excludeHotSearchList
            )
        }

        override fun newArray(size: Int): Array<GoToSearchStock?> {
            return arrayOfNulls(size)
        }
    }
}
