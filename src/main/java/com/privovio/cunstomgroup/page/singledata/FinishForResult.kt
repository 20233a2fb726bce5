/*
 * Returns the chosen stock to whichever activity started the current one. onClick puts the name
 * and key into a result intent under STOCK_NAME and STOCK_KEY, sets RESULT_OK and finishes. Like
 * DefaultGoToSingleData, it is a stateless Parcelable whose parcel holds only a marker int.
 */
package com.privovio.cunstomgroup.page.singledata

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * 用此class(parceler)實做IGoToSingleDataPage，回傳的股票資訊會在Activity.RESULT_OK 之中去判斷，
 * 之後activity會finish
 */
class FinishForResult() : IGoToSingleDataPage {

    override fun onClick(activity: Activity, key: String, name: String) {
        activity.run {
            val bundle = Intent().apply {
                putExtra(STOCK_NAME, name)
                putExtra(STOCK_KEY, key)
            }
            // setResult must come before finish, because the result is delivered to the caller
            // when this activity finishes.
            setResult(Activity.RESULT_OK, bundle)
            finish()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<FinishForResult> {
        override fun createFromParcel(parcel: Parcel): FinishForResult? {
            // writeToParcel always writes 1, so a zero marker, and therefore null, comes only from
            // a parcel this class did not write.
            return if (parcel.readInt() != 0) FinishForResult() else null
        }

        override fun newArray(size: Int): Array<FinishForResult?> {
            return arrayOfNulls(size)
        }

        /**
         * Public so the receiving activity can read the result extras with the same keys.
         */
        const val STOCK_NAME = "stock_name"

        const val STOCK_KEY = "stock_key"
    }
}
