/*
 * Helpers for the winner-broker rows: a right-side compound drawable setter and a thousands
 * formatter with two decimals.
 */
@file:JvmName("WinnerBrokerAdapterKt")

package com.privovio.laochien.view.stocks.stockdetail.winner_broker

import android.widget.TextView
import com.privovio.laochien.utils.Constant

internal fun TextView.setRightDrawable(drawableRes: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0)
}

internal fun formatValueWithKiloSymbol(value: Int?): String {
    return if(value == null || value < 0) Constant.EMPTY_VALUE
        else if (value < 1_000) "$value"
        else {
            // Adding 10 when the units digit is 5 or more rounds the tens digit up: 12,345 becomes
            // 12,355 and prints "12.35K", and 1,995 prints "2.00K".
            val correctedValue = if (value % 1_000 % 100 % 10 >= 5) {
                value + 10
            } else {
                value
            }
            val firstTenDigit = correctedValue / 1_000
            val decimalDigit = correctedValue % 1_000 / 100
            val decimal2Digit = correctedValue % 1_000 % 100 / 10
            return "$firstTenDigit.$decimalDigit${decimal2Digit}K"
        }
}
