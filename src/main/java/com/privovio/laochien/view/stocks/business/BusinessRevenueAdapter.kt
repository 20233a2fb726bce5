/*
 * Shows StockChipsAnalysis rows in a RecyclerView: name, target, the five-day foreign-investor and
 * investment-trust figures, and their shareholding ratios. Each click passes its position and the
 * targets of the whole list to the optional listener.
 */
package com.privovio.laochien.view.stocks.business

import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import kotlinx.android.synthetic.main.listitem_business_revenue.view.*

class BusinessRevenueAdapter(
    private val onClickListener: ((Int /* position */, List<String> /* target list */) -> Unit)? = null
) : RecyclerView.Adapter<BusinessRevenueAdapter.ViewHolder>() {

    // This is a plain field read on each bind and click, so replacing it does not refresh the view
    // until the adapter is notified.
    var list: List<StockChipsAnalysis> = emptyList()

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: StockChipsAnalysis) {
            view.target.tv_stockName.text = item.name
            view.target.tv_stockId.text = item.target

            view.tv_column1.setCustomText("${item.foreign_investor_net_buy_sell_near_five_days}")
            // Ratios are shown with two decimals, so 12.3 appears as "12.30".
            view.tv_column2.setCustomText("%.2f".format(item.foreign_investors_shareholding_ratio))
            view.tv_column3.setCustomText("${item.investment_trust_buy_sell_near_five_days}")
            view.tv_column4.setCustomText("%.2f".format(item.investment_trust_shareholding_ratio))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_business_revenue, parent, false)
            .run { ViewHolder(this) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows at even positions get gray_1d1d1d and odd ones get black_191818. The background is
        // set on every bind because recycled views keep their old one.
        if (position % 2 == 0) {
            holder.view.setBackgroundResource(R.color.gray_1d1d1d)
        } else {
            holder.view.setBackgroundResource(R.color.black_191818)
        }
        holder.bind(list[position])
        // On a tap on row 2 of three items, the listener gets 2 and all three targets, in list
        // order.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(position, list.map { it.target })
        }
    }

}
