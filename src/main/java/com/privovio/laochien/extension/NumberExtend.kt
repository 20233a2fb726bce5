/*
 * Formats a double with two decimals, rounding half up; e.g. 2.5 becomes 2.50.
 */
package com.privovio.laochien.extension

import java.math.BigDecimal

fun Double.toTableFormat(): String {
    return BigDecimal(this).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}
