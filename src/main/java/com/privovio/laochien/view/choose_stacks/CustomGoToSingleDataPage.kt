/*
 * Chooses the activity opened when an item on the single-data page is clicked. A key equal to
 * WEIGHTED_INDEX opens the market index activity, and any other key opens stock detail for that
 * key. It implements Parcelable with no state: nothing is written, and each unparcel yields a new
 * empty instance.
 */
package com.privovio.laochien.view.choose_stacks

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable

import com.privovio.cunstomgroup.page.singledata.IGoToSingleDataPage
import com.privovio.laochien.view.market_index.MarketIndexMainActivity
import com.privovio.laochien.view.stocks.stockdetail.StockDetailActivity

private const val WEIGHTED_INDEX = "TWA00"

class CustomGoToSingleDataPage():
    IGoToSingleDataPage {
    override fun onClick(activity: Activity, key: String, name: String) {
        // Exact, case-sensitive comparison. The name parameter is not used.
        val intent = if(key == WEIGHTED_INDEX) {
            MarketIndexMainActivity.createIntent(activity)
        } else {
            StockDetailActivity.createIntent(activity, key)
        }

        activity.startActivity(intent)
    }


    /**
     * Reads nothing because writeToParcel writes nothing; the two must change together if fields
     * are added.
     */
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator by the name CREATOR, so this companion must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<CustomGoToSingleDataPage> {
        override fun createFromParcel(parcel: Parcel): CustomGoToSingleDataPage {
            return CustomGoToSingleDataPage(parcel)
        }

        override fun newArray(size: Int): Array<CustomGoToSingleDataPage?> {
            return arrayOfNulls(size)
        }
    }
}
