/*
 * Lists winning brokers in a RecyclerView and greys out rows whose buy volume is small relative to
 * the stock's closing price. setData replaces the list and price together and redraws every row;
 * each bind looks the broker up by position, fills the rank icon, name, formatted buy pieces and
 * profit, and colours them from one clickable flag. Row clicks pass the bound Broker to the
 * optional callback.
 */
package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.model.Broker
import com.privovio.laochien.utils.Constant
import com.privovio.laochien.utils.getResColor

class WinnerBrokerAdapter(
    private val onItemClickListener: ((Broker) -> Unit)? = null,
) : RecyclerView.Adapter<WinnerBrokerAdapter.ViewHolder>() {

    private var mData: List<Broker> = listOf()
    /**
     * Closing price shared by all rows; while it is null the grey rule never applies.
     */
    private var stockPrice: Float? = null

    fun setData(data: Pair<List<Broker>?, Float?>) {
        stockPrice = data.second
        // A null list is stored as empty so getItemCount returns 0.
        mData = data.first ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_winner_broker, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mData[position])
        // The click listener is set again on every bind because holders are recycled across
        // positions.
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(mData[position])
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: Broker) {
            /**
             * 收盤價50以上且買進張數低於400，
             * 或收盤價50以下且買進張數低於1000時以灰色顯示
             *
             * 其餘狀況正常顯示
             */
            val stockPrice = stockPrice
            val buyPieces = item.buyPieces
            // Grey when price ≥ 50 and pieces < 400, or price < 50 and pieces < 1000; e.g. price
            // 60 with 350 pieces greys, price 40 with 1200 stays white. A null price or null
            // pieces keeps the row normal, and the local copy of stockPrice lets these null checks
            // smart-cast.
            val clickable = !(
                (stockPrice != null && stockPrice >= 50 && buyPieces != null && buyPieces < 400) ||
                (stockPrice != null && stockPrice < 50 && buyPieces != null && buyPieces < 1000)
            )

            val rankDrawable = when (item.rank) {
                1 -> R.drawable.ic_rank_1
                2 -> R.drawable.ic_rank_2
                3 -> R.drawable.ic_rank_3
                else -> null
            }
            // Ranks other than 1 to 3, including null, pass resource 0, which clears any icon left
            // over from a recycled row.
            view.findViewById<ImageView>(R.id.iv_rank).setImageResource(rankDrawable ?: 0)

            view.findViewById<TextView>(R.id.tv_broker).let { textView ->
                textView.text = item.name ?: Constant.EMPTY_VALUE
                if (clickable) {
                    textView.setTextColor(Color.WHITE)
                    textView.setRightDrawable(R.drawable.ic_arrow_more_vip)
                } else {
                    val color = getResColor(R.color.grey_86)
                    textView.setTextColor(color)
                    textView.setRightDrawable(R.drawable.ic_arrow_more_gray)
                }
            }

            formatValueWithKiloSymbol(buyPieces).also { value ->
                view.findViewById<TextView>(R.id.tv_purchase_amount_pieces).let { textView ->
                    textView.text = value

                    if (clickable) {
                        textView.setTextColor(Color.WHITE)
                    } else {
                        val color = getResColor(R.color.grey_86)
                        textView.setTextColor(color)
                    }
                }
            }

            val profitAndLoss = item.profitAndLoss
            val text = profitAndLoss?.toString() ?: Constant.EMPTY_VALUE

            // Gains show red and losses green; zero or null profit stays white.
            val textColorRes = when {
                profitAndLoss != null && profitAndLoss > 0 ->  R.color.red_f71600
                profitAndLoss != null && profitAndLoss < 0 ->  R.color.green_13b634
                else -> R.color.white
            }

            view.findViewById<TextView>(R.id.tv_profit_and_loss).let { textView ->
                textView.text = text
                textView.setTextColor(getResColor(textColorRes))

                // For low-volume rows the grey colour overrides the profit colour set just above.
                if (clickable) {
                    val color = getResColor(textColorRes)
                    textView.setTextColor(color)
                } else {
                    val color = getResColor(R.color.grey_86)
                    textView.setTextColor(color)
                }
            }

        }
    }
}
