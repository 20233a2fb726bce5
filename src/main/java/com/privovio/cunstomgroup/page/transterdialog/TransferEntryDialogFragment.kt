/*
 * Builds a dialog listing every custom group except the source one, and moves a stock into
 * whichever group the user taps. The nested Factory is the Parcelable ITransferStock the edit page
 * stores and calls; it passes the source docNo, stock key, name and its own style into
 * newInstance, and onCreateDialog reads them back from the arguments. The group list is read once
 * from the activity's CustomGroupOperationViewModel when the dialog is created, so rows do not
 * update while it is open.
 */
package com.privovio.cunstomgroup.page.transterdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.page.edit.ITransferStock
import com.privovio.cunstomgroup.stylesetting.transferdialog.TransferDialogViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import kotlinx.android.parcel.Parcelize

/**
 * Lists the other groups; tapping one moves the stock there through the activity's
 * [CustomGroupOperationViewModel].
 */
class TransferEntryDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_FROM_DOC_NO = "arg_from_doc_no"
        private const val ARG_COMM_KEY = "arg_comm_key"
        private const val ARG_COMM_NAME = "arg_comm_name"
        private const val ARG_STYLE = "arg_style"

        @JvmStatic
        fun newInstance(
            fromDocNo: Int,
            commKey: String,
            commName: String,
            style: TransferDialogViewStyle
        ): TransferEntryDialogFragment = TransferEntryDialogFragment().apply {
            arguments = bundleOf(
                ARG_FROM_DOC_NO to fromDocNo,
                ARG_COMM_KEY to commKey,
                ARG_COMM_NAME to commName,
                ARG_STYLE to style
            )
        }
    }

    /**
     * Being Parcelable, the factory can sit in the edit page's arguments and carry the dialog
     * style along with it.
     */
    @Parcelize
    class Factory(private val style: TransferDialogViewStyle = TransferDialogViewStyle()) : ITransferStock {
        override fun getTransferDialogFragment(fromDocNo: Int, commKey: String, commName: String): DialogFragment =
            newInstance(fromDocNo, commKey, commName, style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val fromDocNo = args.getInt(ARG_FROM_DOC_NO)
        val commKey = args.getString(ARG_COMM_KEY).orEmpty()
        val commName = args.getString(ARG_COMM_NAME).orEmpty()
        val cellStyle = (args.getParcelable(ARG_STYLE) ?: TransferDialogViewStyle()).transferCellStyle
        // A ViewModelProvider on the activity returns the instance already stored there, the same
        // one the pages use; groupData is read as a snapshot here, not observed.
        val viewModel = ViewModelProvider(requireActivity()).get(CustomGroupOperationViewModel::class.java)

        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.custom_group_kit_dialog_group_list, null)
        view.findViewById<TextView>(R.id.dialog_title_textView).text =
            getString(R.string.custom_group_kit_transfer_dialog_title, commName.ifEmpty { commKey })
        view.findViewById<ImageView>(R.id.dialog_close_imageView).apply {
            setImageResource(cellStyle.deleteImage)
            setOnClickListener { dismiss() }
        }
        val container = view.findViewById<LinearLayout>(R.id.dialog_group_container)
        // Example: groups with docNo 1, 2 and 3 and fromDocNo 2 give rows for 1 and 3; a null or
        // empty group list gives an empty dialog.
        viewModel.groupData.value.orEmpty().filter { it.docNo != fromDocNo }.forEach { group ->
            val row = layoutInflater.inflate(R.layout.custom_group_kit_item_check_group, container, false)
            row.findViewById<TextView>(R.id.group_name_textView).text = group.docName
            row.findViewById<ImageView>(R.id.group_check_imageView)
                .setImageResource(cellStyle.checkBoxUnCheckBorderColor)
            // A group that already holds the stock can't take it a second time.
            val isInGroup = group.stockList.contains(commKey)
            row.findViewById<TextView>(R.id.group_state_textView).visibility =
                if (isInGroup) View.VISIBLE else View.GONE
            // A disabled row does not fire its click listener, so the transfer only runs for
            // groups that lack the stock.
            row.isEnabled = !isInGroup
            row.setOnClickListener {
                viewModel.transferStockToAnotherGroup(fromDocNo, group.docNo, commKey)
                // The dialog closes right after the request is made, without waiting for its
                // outcome.
                dismiss()
            }
            container.addView(row)
        }

        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
    }
}
