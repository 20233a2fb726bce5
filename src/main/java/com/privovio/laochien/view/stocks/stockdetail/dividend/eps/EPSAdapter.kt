/*
 * Shows one row per DtNo13082793 record in a RecyclerView, with a period label and four figures.
 * The adapter only reads the data list. A caller replaces that list and then notifies the adapter.
 * Each view holder formats its numbers through setValue, which picks the text format and a colour
 * based on the sign.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.eps

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.inflateViewHolderView
import com.privovio.laochien.model.DtNo13082793
import kotlin.math.abs

class EPSAdapter : RecyclerView.Adapter<EPSAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by the caller; the adapter never notifies itself, so
     * notifyDataSetChanged must follow each assignment.
     */
    var data: List<DtNo13082793> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflateViewHolderView(R.layout.listitem_eps))
    }

    override fun getItemCount() = data.count()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(data[position])
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(model: DtNo13082793) {
            // A missing yearSeason clears the label so a recycled row does not keep the previous
            // row's text; year 2020 with season Q1 reads 2020/Q1.
            model.yearSeason?.apply {
                view.findViewById<TextView>(R.id.date_textView).text = "${year}/${season.name}"
            } ?: run { view.findViewById<TextView>(R.id.date_textView).text = "" }

            view.findViewById<TextView>(R.id.net_income_textView).apply {
                setValue(this, model.netIncome, false)
            }

            view.findViewById<TextView>(R.id.out_income_expenses_textView).apply {
                setValue(this, model.outIncomeExpenses, false)
            }

            view.findViewById<TextView>(R.id.out_net_income_ratio_textView).apply {
                setValue(this, model.outNetIncomeRatio, true)
            }

            view.findViewById<TextView>(R.id.eps_textView).apply {
                setValue(this, model.basicEPS, true)
            }
        }

        private fun setValue(
            textView: TextView,
            value: Double,
            isRatioValue: Boolean
        ) {
            // Ratios always keep two decimals; other values of magnitude 10 or more are truncated
            // toward zero, so 1234.56 shows 1234 and -15.9 shows -15, while 3.456 shows 3.46.
            val result = when {
                isRatioValue -> String.format("%.2f", value)
                abs(value) >= 10 -> value.toLong().toString()
                else -> String.format("%.2f", value)
            }
            textView.text = result
            // Colour follows only the sign of the raw value: negatives green, positives red,
            // exactly zero white.
            textView.setTextColor(
                when {
                    value < 0.0 -> {
                        ContextCompat.getColor(textView.context, R.color.green_13b634)
                    }
                    value > 0.0 -> {
                        ContextCompat.getColor(textView.context, R.color.red_ff1600)
                    }
                    else -> {
                        Color.WHITE
                    }
                }
            )
        }
    }
}
