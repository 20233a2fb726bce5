/*
 * Shows one group's stocks as a vertical list of rows, each with move-up, transfer and delete
 * actions, and sends each change to the activity-scoped CustomGroupOperationViewModel. The group
 * is picked by index into groupData, so the page shows whatever group sits at that index in the
 * view model's list. onViewCreated observes both groupData and keyNameMap, and either emission
 * rebuilds every row in showStocks; rows are never patched in place. The style and the transfer
 * factory travel as Parcelable arguments and are read again on each rebuild or click.
 */
package com.privovio.cunstomgroup.page.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.privovio.android_backend.request.MemberApiParam
import com.privovio.cunstomgroup.R
import com.privovio.cunstomgroup.model.group.CustomGroupData
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.stylesetting.edit.EditCustomGroupViewStyle
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * The stocks of the group at [ARG_POSITION]: move up, move to another group, delete.
 */
class EditCustomGroupSingleListPageFragment : Fragment() {

    companion object {
        private const val ARG_APPID = "arg_appId"
        private const val ARG_GUID = "arg_guid"
        private const val ARG_AUTHTOKEN = "arg_authToken"
        private const val ARG_POSITION = "arg_position"
        private const val ARG_STOCK_SOURCE_TYPE = "arg_stock_source_type"
        private const val ARG_VIEW_STYLE = "arg_view_style"
        private const val ARG_TRANSFER_STOCK = "arg_transfer_stock"

        @JvmStatic
        fun newInstance(
            apiParam: MemberApiParam,
            position: Int,
            sourceType: StockSourceType,
            editViewStyle: EditCustomGroupViewStyle,
            iTransferStock: ITransferStock
        ): EditCustomGroupSingleListPageFragment = EditCustomGroupSingleListPageFragment().apply {
            // All inputs go into the arguments Bundle so they survive fragment recreation; the
            // source type is stored by enum name, and the style and transfer factory must be
            // Parcelable.
            arguments = bundleOf(
                ARG_APPID to apiParam.appId,
                ARG_GUID to apiParam.guid,
                ARG_AUTHTOKEN to apiParam.authToken,
                ARG_POSITION to position,
                ARG_STOCK_SOURCE_TYPE to sourceType.name,
                ARG_VIEW_STYLE to editViewStyle,
                ARG_TRANSFER_STOCK to iTransferStock
            )
        }
    }

    /**
     * The activity's instance, so every page and the activity show the same groups.
     */
    private val viewModel: CustomGroupOperationViewModel by sharedViewModel {
        // The view model parameters are rebuilt from the arguments; a missing source type falls
        // back to TW, but a stored name that matches no StockSourceType constant makes valueOf
        // throw.
        val args = requireArguments()
        parametersOf(
            MemberApiParam(
                args.getInt(ARG_APPID),
                args.getString(ARG_GUID).orEmpty(),
                args.getString(ARG_AUTHTOKEN).orEmpty()
            ),
            StockSourceType.valueOf(args.getString(ARG_STOCK_SOURCE_TYPE) ?: StockSourceType.TW.name)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.custom_group_kit_fragment_edit_single_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both sources feed one list, so a change in either redraws it; viewLifecycleOwner stops
        // these callbacks once the view is destroyed.
        viewModel.groupData.observe(viewLifecycleOwner, Observer { showStocks() })
        viewModel.keyNameMap.observe(viewLifecycleOwner, Observer { showStocks() })
    }

    private fun showStocks() {
        // A null list or an index past its end returns early and leaves whatever rows are already
        // shown.
        val group = viewModel.groupData.value?.getOrNull(requireArguments().getInt(ARG_POSITION)) ?: return
        // A stock key missing from the name map gets an empty name.
        val names = viewModel.keyNameMap.value.orEmpty()
        val style = requireArguments().getParcelable<EditCustomGroupViewStyle>(ARG_VIEW_STYLE)
            ?: EditCustomGroupViewStyle()
        val cellStyle = style.stockCellStyle
        val container = requireView().findViewById<LinearLayout>(R.id.edit_stock_container)
        // Rows are rebuilt from scratch on each call, so every listener captures the current group
        // and row index.
        container.removeAllViews()
        requireView().findViewById<TextView>(R.id.edit_stock_empty_textView).apply {
            setTextColor(color(style.emptyTextColor))
            visibility = if (group.stockList.isEmpty()) View.VISIBLE else View.GONE
        }
        group.stockList.forEachIndexed { index, key ->
            val name = names[key]?.second.orEmpty()
            val row = layoutInflater.inflate(R.layout.custom_group_kit_item_edit_stock, container, false)
            row.setBackgroundColor(color(cellStyle.cellBackground))
            row.findViewById<View>(R.id.stock_divider_view).setBackgroundColor(color(cellStyle.unselectedLineColor))
            row.findViewById<TextView>(R.id.stock_id_textView).apply {
                text = key
                setTextColor(color(cellStyle.stockIdTextColor))
            }
            row.findViewById<TextView>(R.id.stock_name_textView).apply {
                text = name
                setTextColor(color(cellStyle.stockNameTextColor))
            }
            row.findViewById<TextView>(R.id.stock_move_up_textView).apply {
                setTextColor(color(cellStyle.checkBoxUnCheckBorderColor))
                // The first row has nowhere to move up to; INVISIBLE rather than GONE keeps its
                // space so the row's other columns stay aligned.
                visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
                setOnClickListener { moveUp(group, index) }
            }
            row.findViewById<TextView>(R.id.stock_transfer_textView).apply {
                setTextColor(color(cellStyle.checkBoxUnCheckBorderColor))
                setOnClickListener {
                    // The dialog opens only when a factory was passed in; it is shown on the
                    // parent fragment manager.
                    requireArguments().getParcelable<ITransferStock>(ARG_TRANSFER_STOCK)
                        ?.getTransferDialogFragment(group.docNo, key, name)
                        ?.show(parentFragmentManager, "TransferEntryDialogFragment")
                }
            }
            row.findViewById<TextView>(R.id.stock_delete_textView).apply {
                setTextColor(color(cellStyle.checkBoxUnCheckBorderColor))
                // Deletion is identified by group docNo and stock key, not by row index.
                setOnClickListener { viewModel.deleteStockInGroup(group.docNo, key) }
            }
            container.addView(row)
        }
    }

    private fun moveUp(group: CustomGroupData, index: Int) {
        val stocks = group.stockList.toMutableList()
        // Example: list [A, B, C] and index 2: removeAt takes C and leaves [A, B], and adding at 1
        // gives [A, C, B]. Index 0 would make index - 1 equal -1 and add would throw, which is why
        // the control is hidden on row 0.
        stocks.add(index - 1, stocks.removeAt(index))
        viewModel.sortStockInGroup(group.docNo, stocks)
    }

    /**
     * Style fields hold colour resource IDs; this resolves them against the current context's
     * theme and needs the fragment to be attached.
     */
    private fun color(res: Int): Int = ContextCompat.getColor(requireContext(), res)
}
