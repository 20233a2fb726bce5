/*
 * Binds large-trader records into striped RecyclerView rows that show a name, a code and four
 * weekly figures. The public list and type fields are read at bind time, and neither setter
 * notifies the adapter, so callers must trigger a refresh after changing them. A row click reports
 * its position together with the codes of the whole current list.
 */
package com.privovio.laochien.view.stocks.large_trader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import com.privovio.laochien.service.LaoChienInsiderTrader
import com.privovio.laochien.view.stocks.ListItemTextView

/**
 * onClickListener is optional. When it is null, rows still get a click listener, but that listener
 * does nothing.
 */
class LargeTraderRevealAdapter(private val onClickListener: ((Int, List<String>) -> Unit)? = null) :
    RecyclerView.Adapter<LargeTraderRevealAdapter.ViewHolder>() {

    var list = listOf<LaoChienInsiderTrader>()
    /**
     * Selects the number format that bind applies to all four weekly columns. It defaults to
     * percentages.
     */
    var type = Type.OVER_BUY_SELL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_large_trader, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Even positions (0, 2, …) get gray_1d1d1d and odd positions get black_191818, which
        // alternates the row shading.
        if (position % 2 == 0) {
            holder.view.setBackgroundResource(R.color.gray_1d1d1d)
        } else {
            holder.view.setBackgroundResource(R.color.black_191818)
        }
        holder.bind(list[position])
        // The lambda captures the position at bind time, but it builds the code list from the
        // adapter's list when the click happens.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(position, this@LargeTraderRevealAdapter.list.map { it.code })
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(data: LaoChienInsiderTrader) {
            // The name and code TextViews sit inside the target view, so each lookup goes through
            // that view first.
            view.findViewById<View>(R.id.target).also {
                it.findViewById<TextView>(R.id.tv_stockName).text = data.name
            }

            view.findViewById<View>(R.id.target).also {
                it.findViewById<TextView>(R.id.tv_stockId).text = data.code
            }

            // type belongs to the adapter and is reached through the inner class, so every row
            // uses the same format.
            when (type) {
                // Two decimals plus a percent sign, so 3.456 shows as 3.46%.
                Type.OVER_BUY_SELL -> {
                    view.findViewById<ListItemTextView>(R.id.tv_nearly_week)
                        .setCustomText("${"%.2f".format(data.near1Week)}%"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_two_weeks)
                        .setCustomText("${"%.2f".format(data.near2Week)}%"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_three_weeks)
                        .setCustomText("${"%.2f".format(data.near3Week)}%"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_four_weeks)
                        .setCustomText("${"%.2f".format(data.near4Week)}%"
                        )
                }

                // Rounds to a whole number with no sign, so 1234.6 shows as 1235.
                Type.HOLD_AMOUNT -> {
                    view.findViewById<ListItemTextView>(R.id.tv_nearly_week)
                        .setCustomText("${"%.0f".format(data.near1Week)}")
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_two_weeks)
                        .setCustomText("${"%.0f".format(data.near2Week)}")
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_three_weeks)
                        .setCustomText("${"%.0f".format(data.near3Week)}")
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_four_weeks)
                        .setCustomText("${"%.0f".format(data.near4Week)}")
                }

                // Two decimals with no percent sign, so 3.456 shows as 3.46.
                Type.HOLD_COST -> {
                    view.findViewById<ListItemTextView>(R.id.tv_nearly_week)
                        .setCustomText("${"%.2f".format(data.near1Week)}"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_two_weeks)
                        .setCustomText("${"%.2f".format(data.near2Week)}"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_three_weeks)
                        .setCustomText("${"%.2f".format(data.near3Week)}"
                        )
                    view.findViewById<ListItemTextView>(R.id.tv_the_past_four_weeks)
                        .setCustomText("${"%.2f".format(data.near4Week)}"
                        )
                }
            }

        }
    }


    /**
     * Each constant selects one of the three formatting branches in bind.
     */
    enum class Type {
        OVER_BUY_SELL, HOLD_AMOUNT, HOLD_COST
    }
}
