/*
 * Shows one list row per ROEModel, with the period, net income, total equity and shareholders'
 * equity divided by 1000, and the ROE ratio, each figure coloured by its sign. The fragment
 * replaces data and then calls notifyDataSetChanged, and binding reads data by position.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.roe

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.inflateViewHolderView
import kotlinx.android.synthetic.main.listitem_roe.view.*
import kotlin.math.abs

class ROEAdapter : RecyclerView.Adapter<ROEAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by the fragment, and the setter does not notify, so every assignment
     * must be followed by notifyDataSetChanged.
     */
    var data: List<ROEModel> = emptyList()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun setData(model: ROEModel) {
            model.dtNo13082613.yearSeason?.let {
                view.date_textView.text = "${it.year}/${it.season.name}"
            } ?: run {
                view.date_textView.text = ""
            }

            // Amounts are shown as non-ratio values after division by 1000, e.g. 123456 becomes
            // 123.456 and prints as 123.
            view.net_income_textView.setValue(model.dtNo13082613.netIncome / 1000.0, false)
            view.total_equity_textView.setValue(model.dtNo13082613.totalEquity / 1000.0, false)
            view.shareholder_equity_textView.setValue(
                model.dtNo13082613.shareholdersEquity / 1000.0,
                false
            )
            view.roe_textView.setValue(model.roe, true)
        }

        /**
         * @param isRatioValue 是否為比率
         */
        private fun TextView.setValue(value: Double, isRatioValue: Boolean) {
            // Non-ratio values of magnitude 10 or more are truncated toward zero (-12.7 prints
            // -12), while smaller ones and all ratios keep two decimals (9.876 prints 9.88).
            text = if (isRatioValue) {
                String.format("%.2f", value)
            } else {
                if (abs(value) >= 10) {
                    value.toLong().toString()
                } else {
                    String.format("%.2f", value)
                }
            }

            when {
                // Negative values use green, positive ones red, and exactly zero white.
                value < 0.0 -> {
                    setTextColor(ContextCompat.getColor(context, R.color.green_13b634))
                }
                value > 0.0 -> {
                    setTextColor(ContextCompat.getColor(context, R.color.red_ff1600))
                }
                else -> {
                    setTextColor(Color.WHITE)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = parent.inflateViewHolderView(R.layout.listitem_roe)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(data[position])
    }
}
