/*
 * Shows a dialog that lists the host activity's custom groups for one stock. newInstance packs the
 * stock, its origin, a scroll position and a style into arguments, and onCreateDialog reads them
 * back. It asks the host for its groups, builds one row per group and marks the groups that
 * already hold the stock. Tapping any other row passes the stock and group number to the host and
 * dismisses the dialog. Factory lets callers hand out this dialog through IAddStock while carrying
 * a style.
 */
package com.privovio.cunstomgroup.page.adddialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.page.search.IAddStock
import com.privovio.cunstomgroup.stylesetting.adddialog.AddDialogViewStyle
import kotlinx.android.parcel.Parcelize

/**
 * Lists the host activity's groups; tapping a group that doesn't hold the stock adds it there
 * through [IAddEntryToCustomGroup] and closes the dialog.
 */
class AddEntryDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_IS_FROM_HISTORY = "arg_is_from_history"
        private const val ARG_COMM_KEY = "arg_comm_key"
        private const val ARG_COMM_NAME = "arg_comm_name"
        private const val ARG_MARKET_TYPE = "arg_market_type"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_STYLE = "arg_style"

        /**
         * [position] is the group scrolled into view first; -1 keeps the top.
         */
        @JvmStatic
        fun newInstance(
            isFromHistory: Boolean,
            commKey: String,
            commName: String,
            marketType: Int,
            position: Int,
            style: AddDialogViewStyle
        ): AddEntryDialogFragment = AddEntryDialogFragment().apply {
            // Everything the dialog needs goes into its arguments, so a dialog recreated by the
            // FragmentManager rebuilds the same rows.
            arguments = bundleOf(
                ARG_IS_FROM_HISTORY to isFromHistory,
                ARG_COMM_KEY to commKey,
                ARG_COMM_NAME to commName,
                ARG_MARKET_TYPE to marketType,
                ARG_POSITION to position,
                ARG_STYLE to style
            )
        }
    }

    /**
     * Parcelable so it can travel in intents or bundles. Each dialog it makes gets the style it
     * holds.
     */
    @Parcelize
    class Factory(private val style: AddDialogViewStyle = AddDialogViewStyle()) : IAddStock {
        override fun getAddStockDialogFragment(
            isFromHistory: Boolean,
            commKey: String,
            commName: String,
            marketType: Int,
            position: Int
        ): DialogFragment = newInstance(isFromHistory, commKey, commName, marketType, position, style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment has no arguments, which newInstance always sets.
        val args = requireArguments()
        val commKey = args.getString(ARG_COMM_KEY).orEmpty()
        val commName = args.getString(ARG_COMM_NAME).orEmpty()
        // A missing style falls back to the defaults.
        val style = args.getParcelable(ARG_STYLE) ?: AddDialogViewStyle()
        // Null when the activity doesn't implement the interface; the list is then empty and
        // nothing can be added.
        val host = activity as? IAddEntryToCustomGroup

        // Inflated without a parent because the AlertDialog supplies the container.
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.custom_group_kit_dialog_group_list, null)
        // An empty stock name falls back to the stock key in the title.
        view.findViewById<TextView>(R.id.dialog_title_textView).text =
            getString(R.string.custom_group_kit_add_dialog_title, commName.ifEmpty { commKey })
        view.findViewById<ImageView>(R.id.dialog_close_imageView).setOnClickListener { dismiss() }
        val container = view.findViewById<LinearLayout>(R.id.dialog_group_container)

        val groups = host?.getCustomGroupData().orEmpty()
        groups.forEach { group ->
            val row = layoutInflater.inflate(R.layout.custom_group_kit_item_check_group, container, false)
            row.findViewById<TextView>(R.id.group_name_textView).text = group.docName
            // Membership is checked by stock key in the group's list.
            val isInGroup = group.stockList.contains(commKey)
            row.findViewById<TextView>(R.id.group_state_textView).visibility =
                if (isInGroup) View.VISIBLE else View.GONE
            row.findViewById<ImageView>(R.id.group_check_imageView).setImageResource(
                if (isInGroup) R.drawable.added_stock else style.checkCellStyle.checkBoxUnCheckBorderColor
            )
            // Disabled rows ignore taps, so a stock is never added again to a group that already
            // lists it.
            row.isEnabled = !isInGroup
            row.setOnClickListener {
                // The origin flag and market type pass through unchanged from the arguments.
                host?.addEntryToCustomGroup(
                    args.getBoolean(ARG_IS_FROM_HISTORY),
                    group.docNo,
                    commKey,
                    commName,
                    args.getInt(ARG_MARKET_TYPE)
                )
                // Dismissed right after the request; the host handles what follows.
                dismiss()
            }
            container.addView(row)
        }

        val position = args.getInt(ARG_POSITION, -1)
        // The index check skips -1 and any position past the last group. Rows and groups share
        // indices because one row is added per group.
        if (position in groups.indices) {
            // Posted so the scroll runs after layout, when the row's top is known.
            view.findViewById<ScrollView>(R.id.dialog_scrollView).post {
                view.findViewById<ScrollView>(R.id.dialog_scrollView)
                    .scrollTo(0, container.getChildAt(position).top)
            }
        }

        // No dialog buttons are set; the close icon and row taps dismiss it.
        return AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
    }
}
