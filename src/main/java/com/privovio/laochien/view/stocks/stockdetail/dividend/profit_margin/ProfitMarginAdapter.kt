/*
 * Binds a list of DtNo3283677 records to RecyclerView rows, one row per element of the data field.
 * Each row shows a year/season label, the profit margin and net income divided by 1000, and their
 * ratios. A TextView extension formats each figure and colors negatives green, positives red and
 * zero white. Assigning data does not notify the adapter, so the caller must trigger a refresh
 * after setting it.
 */
package com.privovio.laochien.view.stocks.stockdetail.dividend.profit_margin

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.inflateViewHolderView
import com.privovio.laochien.model.DtNo3283677
import kotlinx.android.synthetic.main.listitem_profit_margin.view.*
import kotlin.math.abs

class ProfitMarginAdapter : RecyclerView.Adapter<ProfitMarginAdapter.ViewHolder>()
{
    var data : List<DtNo3283677> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder((parent.inflateViewHolderView(R.layout.listitem_profit_margin)))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(data[position])
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(model: DtNo3283677) {
            if (model.yearSeason == null) {
                view.date_textView.text = ""
            }
            else {
                // Uses the season enum constant's name as the label.
                view.date_textView.text = "${model.yearSeason.year}/${model.yearSeason.season.name}"
            }
            // Amounts are shown in thousands
            view.profit_margin_textView.setValue(model.profitMargin/1000.0,false)
            view.profit_margin_ratio_textView.setValue(model.profitMarginRatio,true)
            view.net_income_textView.setValue(model.netIncome/1000.0,false)
            view.net_income_ratio_textView.setValue(model.netIncomeRatio,true)
        }


        private fun TextView.setValue(value : Double,isRatioValue : Boolean){
            val valueStr = (if (isRatioValue) {
                String.format("%.2f", value)
            }else{
                // Values of magnitude 10 or more are truncated toward zero, so 1234.567 shows 1234
                // and -15.9 shows -15. Smaller values keep two decimals, so 3.456 shows 3.46.
                if(abs(value) >= 10){
                    value.toLong().toString()
                }else{
                    String.format("%.2f",value)
                }
            })
            text = valueStr
            // The color comes from the unrounded value, so 0.001, shown as 0.00, is still colored
            // red.
            if(value < 0) {
                setTextColor(ContextCompat.getColor(context, R.color.green_13b634))
            }else if(value > 0){
                setTextColor(ContextCompat.getColor(context, R.color.red_ff1600))
            }else{
                setTextColor(Color.WHITE)
            }
        }

    }
}
