/*
 * Shows a list of DetailMonthIncomeModel items as RecyclerView rows. Each row takes its date and
 * its three income figures from the item's dtNoData6386271 part, and its accumulated year-on-year
 * value from the item itself.
 */
package com.privovio.laochien.view.stocks.stockdetail.month_income

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privovio.laochien.R
import com.privovio.laochien.viewModel.DetailMonthIncomeModel

import kotlinx.android.synthetic.main.listitem_month_income.view.*

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The list is fixed once the adapter is built, so new data means a new adapter, as
 * MonthIncomeFragment creates.
 */
class MonthIncomeAdapter(val data: List<DetailMonthIncomeModel>) :
    RecyclerView.Adapter<MonthIncomeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_month_income, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(data[position])
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(item: DetailMonthIncomeModel) {
            // Prints the date as six digits: four for the year, then two for the month.
            SimpleDateFormat("yyyyMM", Locale.TAIWAN).let {
                view.tv_date.text = it.format(item.dtNoData6386271.date)
            }
            view.tv_month_income.text = item.dtNoData6386271.monthIncome.toString()
            view.tv_month_income_mom.text = item.dtNoData6386271.monthIncomeChangeRatio.toString()
            view.tv_month_income_yoy.text = item.dtNoData6386271.monthIncomeYoY.toString()
            // Rounded to two decimals using the default locale, so 3.456 becomes "3.46". The other
            // columns print their values unrounded.
            view.tv_accumulation_yoy.text = String.format("%.2f", item.accumulationYOY)
        }
    }
}
