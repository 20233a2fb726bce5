/*
 * Implements IGoToSingleDataPage as a stateless Parcelable: onClick opens
 * DefaultSingleDataActivity for the given key and name, then finishes the calling activity. The
 * parcel holds only a marker int that CREATOR checks to rebuild an instance.
 */
package com.privovio.cunstomgroup.page.singledata

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable

class DefaultGoToSingleData() : IGoToSingleDataPage {

    override fun onClick(activity: Activity, key: String, name: String) {
        activity.run {
            startActivity(DefaultSingleDataActivity.createIntent(this, key, name))
            // finish runs after startActivity, so the new page replaces the caller in the back
            // stack.
            finish()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<DefaultGoToSingleData> {
        override fun createFromParcel(parcel: Parcel): DefaultGoToSingleData? {
            // A zero marker yields null; writeToParcel always writes 1, so a parcel written by
            // this class restores an instance.
            return if (parcel.readInt() != 0) DefaultGoToSingleData() else null
        }

        override fun newArray(size: Int): Array<DefaultGoToSingleData?> {
            return arrayOfNulls(size)
        }
    }
}
