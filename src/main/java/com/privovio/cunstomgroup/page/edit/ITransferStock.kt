package com.privovio.cunstomgroup.page.edit

import android.os.Parcelable
import androidx.fragment.app.DialogFragment

/**
 * Builds the dialog that moves a stock out of group [fromDocNo] into another group.
 */
interface ITransferStock : Parcelable {
    fun getTransferDialogFragment(fromDocNo: Int, commKey: String, commName: String): DialogFragment
}
