package com.privovio.cunstomgroup.page.singledata

import android.app.Activity
import android.os.Parcelable

/**
 * Opens the page of one stock; handed to the search page by the host app.
 */
interface IGoToSingleDataPage : Parcelable {
    fun onClick(activity: Activity, key: String, name: String)
}
