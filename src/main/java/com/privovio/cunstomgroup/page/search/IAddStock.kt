package com.privovio.cunstomgroup.page.search

import android.os.Parcelable
import androidx.fragment.app.DialogFragment

/**
 * Builds the dialog that adds a stock to a custom group.
 */
interface IAddStock : Parcelable {
    fun getAddStockDialogFragment(
        isFromHistory: Boolean,
        commKey: String,
        commName: String,
        marketType: Int,
        position: Int
    ): DialogFragment
}
