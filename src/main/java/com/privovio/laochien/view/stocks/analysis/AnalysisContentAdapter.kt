/*
 * A RecyclerView adapter that shows one row of chip-analysis figures for each BasicInfoModel:
 * close, quote change, volume, this week's change and large-trader proportion. Assigning list
 * triggers a full rebind, while updateItem finds a row whose code equals a StockChipsAnalysis
 * target and requests a partial rebind with a Boolean payload. All binding happens in the payload
 * overload of onBindViewHolder. That overload sets the striped background, fills the row and
 * installs a click handler, and it flashes the row when the payload is true.
 */
package com.privovio.laochien.view.stocks.analysis

import android.annotation.SuppressLint
import android.graphics.Color
import android.liqi.com.library.cmoney.client.model.StockChipsAnalysis
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.utils.formatSecondDecimalNumber_2
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.view.stocks.CustomData6274632
import com.privovio.laochien.view.stocks.ListItemTextView
import com.privovio.laochien.view.stocks.QuoteChangeTextView
import com.privovio.laochien.view.stocks.StockBasicViewHolder
import com.privovio.laochien.viewModel.BasicInfoModel

class AnalysisContentAdapter(
    private val onClickListener: ((position: Int, codes: List<String>) -> Unit)? = null
) : RecyclerView.Adapter<AnalysisContentAdapter.ViewHolder>() {

    val Animator = false

    /**
     * Every assignment notifies a full data change, so all visible rows rebind even if only one
     * item differs.
     */
    var list: List<BasicInfoModel> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_analysis_content, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Left empty because RecyclerView calls the three-argument overload below, which does the
     * binding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    fun updateItem(item: StockChipsAnalysis, payloads: Boolean = false) {
        // A linear scan in which the first row whose code equals item.target wins, and -1 means no
        // row matched.
        var index = -1
        for ((i, holdingInfo) in list.withIndex()) {
            if (holdingInfo.code == item.target) {
                index = i
                break
            }
        }
        // An update for a code that is not in the list is dropped.
        if (index < 0) return

        // The Boolean travels as the payload. Calling updateItem(x, true) leads to payloads [true]
        // and a flash. RecyclerView may still pass an empty payload list when it does a full
        // rebind.
        notifyItemChanged(index, payloads)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // The same even/odd striping as StockBasicViewHolder.setBackground, written inline.
        if (position % 2 == 0) {
            holder.view.setBackgroundResource(R.color.gray_1d1d1d)
        } else {
            holder.view.setBackgroundResource(R.color.black_191818)
        }
        holder.bind(list[position])
        // The listener captures the position at bind time, but it builds the list of codes from
        // the current list when the row is clicked.
        holder.itemView.setOnClickListener {
            onClickListener?.invoke(position, list.map { it.code })
        }
        // A true payload marks an updated row, which gets a short highlight
        if (payloads.isNotEmpty()) {
            // Only the first payload is checked, so a false or non-Boolean first entry gives no
            // flash.
            if (payloads[0] == true) {
                holder.setFadingWhiteAnimator()
            }
        }
    }

    inner class ViewHolder(view: View) :
        StockBasicViewHolder<CustomData6274632>(view) {
        /**
         * Looked up once per holder and returned on every animation frame.
         */
        private val animatorShadow: View = view.findViewById(R.id.animatorShadow)
        override fun getAnimatorShadow(): View {
            return animatorShadow
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: BasicInfoModel) {

            // A close of exactly 0.0 counts as no data and blanks every price field. A null close
            // takes the else branch, where toString gives "null" and replace turns it into "-".
            if (item.stockChipsAnalysis.close == 0.0) {
                view.findViewById<TextView>(R.id.tv_close).text = "-"
                // A ratio of "-" fails to parse in QuoteChangeTextView, so the view shows no arrow
                // and white text.
                view.findViewById<QuoteChangeTextView>(R.id.tv_quote_change).setText("-", "-")
                view.findViewById<TextView>(R.id.tv_deal_volume).text = "-"
                view.findViewById<ListItemTextView>(R.id.tv_this_week_quote_change_total).text = "-"
                view.findViewById<ListItemTextView>(R.id.tv_this_week_quote_change_total).setTextColor(Color.WHITE)
            } else {
                view.findViewById<TextView>(R.id.tv_close).text =
                    item.stockChipsAnalysis.close.toString().replace("null", "-")
                view.findViewById<QuoteChangeTextView>(R.id.tv_quote_change).setText(
                    item.stockChipsAnalysis.updownRatio.toString().replace("null", "-"),
                    item.stockChipsAnalysis.updown.toString()
                )
                view.findViewById<TextView>(R.id.tv_deal_volume).text =
                    item.stockChipsAnalysis.volume.toString().replace("null", "-")

                // When formatSecondDecimalNumber_2 returns null, the text reads "-%".
                view.findViewById<ListItemTextView>(R.id.tv_this_week_quote_change_total)
                    .setCustomText((formatSecondDecimalNumber_2(item.stockChipsAnalysis.thisWeekUpdownRatio)?.toString() ?: "-") + "%")
            }
            // A non-null value is formatted to two decimals with the default locale, so 3.5 shows
            // as "3.50%". A null value shows "-".
            item.insideLargeTraderChange?.run {
                val insideLargeTrader = this

                view.findViewById<ListItemTextView>(R.id.tv_large_trader_trade_proportion)
                    .setCustomText(String.format("%.2f", insideLargeTrader) + "%")

            } ?: run {
                view.findViewById<ListItemTextView>(R.id.tv_large_trader_trade_proportion).text =
                    "-"
            }

            // A null or zero close gives white. Otherwise the sign of updownRatio picks the
            // colour: 2.1 gives red, -0.5 gives green, and 0 or a null ratio gives white.
            if (item.stockChipsAnalysis.close == null || item.stockChipsAnalysis.close == 0.0) {
                view.findViewById<TextView>(R.id.tv_close).setTextColor(getResColor(R.color.white))
            } else {
                item.stockChipsAnalysis.updownRatio?.run {
                    val updownRatio = this
                    when {
                        updownRatio > 0 -> {
                            view.findViewById<TextView>(R.id.tv_close)
                                .setTextColor(getResColor(R.color.red_ff1600))
                        }
                        updownRatio < 0 -> {
                            view.findViewById<TextView>(R.id.tv_close).setTextColor(getResColor(R.color.green_13b634))
                        }
                        else -> {
                            view.findViewById<TextView>(R.id.tv_close).setTextColor(getResColor(R.color.white))
                        }
                    }
                } ?: run {
                    view.findViewById<TextView>(R.id.tv_close).setTextColor(getResColor(R.color.white))
                }
            }

        }
    }
}
