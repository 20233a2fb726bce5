/*
 * Lets the host app supply the Intent that opens stock search for a group position.
 */
package com.privovio.cunstomgroup.page.edit

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.privovio.android_backend.request.ApiParam

interface ISearchStock : Parcelable {
    fun onClickGoToSearchStock(context: Context, position: Int, apiParam: ApiParam): Intent
}
