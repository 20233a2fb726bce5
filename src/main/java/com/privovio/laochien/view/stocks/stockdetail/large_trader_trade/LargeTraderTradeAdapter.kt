/*
 * Shows a list of LargeTraderTrade records as RecyclerView rows, one row per record. setData swaps
 * in a whole new list and redraws every row. Each holder fills its row with the formatted date,
 * the close, the trade ratio, the cumulative up/down value and the consolidation ratio, and
 * colours the signed values by their sign.
 */
package com.privovio.laochien.view.stocks.stockdetail.large_trader_trade

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import com.privovio.laochien.model.LargeTraderTrade
import com.privovio.laochien.utils.getResColor

import kotlinx.android.synthetic.main.listitem_large_trader_trade.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class LargeTraderTradeAdapter : RecyclerView.Adapter<LargeTraderTradeAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until setData is called. setData replaces this list
     * with the caller's list rather than copying it.
     */
    private var mData = arrayListOf<LargeTraderTrade>()

    fun setData(data: ArrayList<LargeTraderTrade>) {
        mData = data
        // Rebinds every visible row because no per-item diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_large_trader_trade, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mData[position])
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: LargeTraderTrade) {
            // A new formatter is built on every bind and prints the date as year/month/day with
            // slashes.
            SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).let {
                view.tv_date.text = it.format(item.date)
            }
            view.tv_close.text = item.close.toString()
            // When depositoryChangeOver1 is 1 or more, the ratio cell shows "-" in white instead
            // of a number.
            if (item.depositoryChangeOver1 >= 1) {
                view.tv_arge_trade_ratio.text = "-"
                view.tv_arge_trade_ratio.setTextColor(Color.WHITE)
            } else {
                // toInt truncates toward zero, so 12.7 shows as "12". A null ratio makes the text
                // "null" and the colour white.
                view.tv_arge_trade_ratio.text = item.largeTraderTradeRatio?.toInt().toString()
                setTextColorByValue(item.largeTraderTradeRatio?.toDouble(), view.tv_arge_trade_ratio)
            }
            // The text is truncated but the colour uses the full value, so -0.4 shows "0" in
            // green.
            view.tv_cumulateUpDown.text = item.cumulateUpDown.toInt().toString()
            setTextColorByValue(item.cumulateUpDown.toDouble(), view.tv_cumulateUpDown)
            view.tv_overLotConsolidationRatio.text = item.lotConsolidationRatio.toString()
        }

        /**
         * Positive values get red_ff1600, negative values get green_13b634, and zero or null get
         * white.
         */
        private fun setTextColorByValue(
            changeValue: Double?,
            view: TextView
        ){
            if (changeValue == null) {
                view.setTextColor(Color.WHITE)
            } else if (changeValue == 0.toDouble()) {
                view.setTextColor(Color.WHITE)
            } else if (changeValue > 0.toDouble()) {
                view.setTextColor(getResColor(R.color.red_ff1600))
            } else if (changeValue < 0.toDouble()) {
                view.setTextColor(getResColor(R.color.green_13b634))
            }
        }
    }


}
