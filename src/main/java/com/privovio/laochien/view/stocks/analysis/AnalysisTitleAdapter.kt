/*
 * A RecyclerView adapter for the column of stock names and codes, where each ChooseStockTitle row
 * shows its targetName and targetCode. It follows the same flow as AnalysisContentAdapter:
 * assigning list rebinds everything, and updateItem finds a row whose targetCode matches a
 * StockChipsAnalysis target and notifies it with a Boolean payload. The payload overload of
 * onBindViewHolder does all binding and flashes the row on a true payload.
 */
package com.privovio.laochien.view.stocks.analysis

import android.annotation.SuppressLint
import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.view.stocks.CustomData6274632
import com.privovio.laochien.view.stocks.StockBasicViewHolder
import com.privovio.laochien.viewModel.ChooseStockTitle

class AnalysisTitleAdapter(
    private val onClickListener: ((position: Int, codes: List<String>) -> Unit)? = null
) : RecyclerView.Adapter<AnalysisTitleAdapter.ViewHolder>() {

    var list: List<ChooseStockTitle> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_target_name, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Left empty because RecyclerView calls the three-argument overload below.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    fun updateItem(item: StockChipsAnalysis, payloads: Boolean = false) {
        // The first row whose targetCode equals item.target wins, and when no row matches nothing
        // is notified.
        var index = -1
        for ((i, holdingInfo) in list.withIndex()) {
            if (holdingInfo.targetCode() == item.target) {
                index = i
                break
            }
        }
        if (index < 0) return

        notifyItemChanged(index, payloads)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // Uses the base class striping, so even positions get gray_1d1d1d.
        holder.setBackground(position)
        holder.bind(list[position])
        // The position is fixed at bind time, while the codes are read from list when the row is
        // clicked.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(position, list.map { it.targetCode() })
        }
        if (payloads.isNotEmpty()) {
            // A flash happens only when the first payload is true.
            if (payloads[0] == true) {
                holder.setFadingWhiteAnimator()
            }
        }
    }

    inner class ViewHolder(view: View) :
        StockBasicViewHolder<CustomData6274632>(view) {
        override fun getAnimatorShadow(): View {
            // Looked up again on each call, and the fade animation calls this once per frame.
            return view.findViewById(R.id.animatorShadow)
        }

        @SuppressLint("SetTextI18n", "ResourceType")
        fun bind(item: ChooseStockTitle) {
            view.findViewById<TextView>(R.id.tv_stockName).text = item.targetName()
            view.findViewById<TextView>(R.id.tv_stockId).text = item.targetCode()
        }
    }
}
