/*
 * Lists shareholder-distribution rows in a RecyclerView, one date per row, with the large-holder
 * and small-holder depository ratios and how much each changed. Callers pass the rows and a
 * LargeTraderRevealType together through setData. The reveal type picks which holding-size bracket
 * fills the large-investor columns in every row. The change columns are then colored by sign
 * through setTextColorByValue.
 */
package com.privovio.laochien.view.stocks.stockdetail.stock_rights

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privovio.laochien.R
import com.privovio.laochien.extension.toTableFormat
import com.privovio.laochien.utils.getResColor
import com.privovio.laochien.viewModel.LargeTraderRevealType
import com.privovio.laochien.viewModel.ShareHolderRatioModel
import java.text.SimpleDateFormat
import java.util.Locale

class StockRightsAdapter :
    RecyclerView.Adapter<StockRightsAdapter.ViewHolder>() {

    private var mData: List<ShareHolderRatioModel> = emptyList()

    /**
     * This bracket fills the large-investor columns until setData passes a different one.
     */
    private var mRevealType: LargeTraderRevealType = LargeTraderRevealType.OVER_100

    /**
     * Replaces the rows and the bracket together and rebinds every row, because a new bracket
     * changes the columns even of rows whose data is the same.
     */
    fun setData(data: List<ShareHolderRatioModel>, revealType: LargeTraderRevealType) {
        mData = data
        mRevealType = revealType
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_stock_rights, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mData[position])
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: ShareHolderRatioModel) {
            // Formats the row's date as month/day, so March 5 shows as 03/05.
            val simpleDateFormat = SimpleDateFormat("MM/dd", Locale.TAIWAN)
            view.findViewById<TextView>(R.id.tv_date).text =
                simpleDateFormat.format(item.dtNo13233313.date)

            val largeTraderChangeRatio: Double
            val largeInvestorLotConsolidationRatio: Double
            // Each branch sets both vals, so both have values before the text and colors below use
            // them. The below-100 small-investor columns come from fixed fields and do not depend
            // on the bracket.
            when (mRevealType) {
                LargeTraderRevealType.OVER_100 -> {
                    largeInvestorLotConsolidationRatio = item.dtNo13233313.over100DepositoryRatio
                    largeTraderChangeRatio = item.over100LargeTraderChangeRatio
                }
                LargeTraderRevealType.OVER_200 -> {
                    largeInvestorLotConsolidationRatio = item.dtNo13233313.over200DepositoryRatio
                    largeTraderChangeRatio = item.over200LargeTraderChangeRatio
                }
                LargeTraderRevealType.OVER_400 -> {
                    largeInvestorLotConsolidationRatio = item.dtNo13233313.over400DepositoryRatio
                    largeTraderChangeRatio = item.over400LargeTraderChangeRatio
                }
                LargeTraderRevealType.OVER_1000 -> {
                    largeInvestorLotConsolidationRatio = item.dtNo13233313.over1000DepositoryRatio
                    largeTraderChangeRatio = item.over1000LargeTraderChangeRatio
                }
            }
            view.findViewById<TextView>(R.id.tv_largeInvestorLotConsolidationRatio).text =
                largeInvestorLotConsolidationRatio.toTableFormat()
            view.findViewById<TextView>(R.id.tv_largeInvestorChange).text =
                largeTraderChangeRatio.toTableFormat()
            view.findViewById<TextView>(R.id.tv_smallInvestorsLotConsolidationRatio).text =
                item.dtNo13233313.below100DepositoryRatio.toTableFormat()
            view.findViewById<TextView>(R.id.tv_smallInvestorsHoldChangeRatio).text =
                item.below100SmallTraderChangeRatio.toTableFormat()

            // Only the two change columns are recolored here. The consolidation-ratio columns keep
            // the color they already have.
            setTextColorByValue(largeTraderChangeRatio, view.findViewById<TextView>(R.id.tv_largeInvestorChange))
            setTextColorByValue(item.below100SmallTraderChangeRatio, view.findViewById<TextView>(R.id.tv_smallInvestorsHoldChangeRatio))
        }
    }

    /**
     * Picks a color by the sign of the value: null or exactly 0.0 gives white, a positive value
     * gives red_ff1600 and a negative one gives green_13b634. For example, 1.2 shows red and -0.3
     * shows green.
     */
    private fun setTextColorByValue(changeValue : Double?,view: TextView){
        when{
            changeValue == null               -> {
                view.setTextColor(Color.WHITE)}
            changeValue == 0.0        -> {
                view.setTextColor(Color.WHITE)
            }
            changeValue > 0.0         -> {view.setTextColor(getResColor(R.color.red_ff1600))}
            changeValue < 0.0       -> {view.setTextColor(getResColor(R.color.green_13b634))}
        }
    }
}
