/*
 * Number and string helpers: thousands-separated output with up to two decimals, a dash in place
 * of zero, lenient parsing with fallback values, and a pattern formatter that returns a default
 * for text that is not a number.
 */
package android.liqi.com.library.extension

import java.text.DecimalFormat

fun String.Companion.thousandFormat(int: Int): String {
    // For example, 1234567 formats as 1,234,567, and a fractional value such as 1234.567 becomes
    // 1,234.57 under DecimalFormat's default half-even rounding.
    val df = DecimalFormat("#,###.##")
    return df.format(int)
}

fun String.Companion.thousandFormat(double: Double, pattern: String = "#,###.##"): String {
    val df = DecimalFormat(pattern)
    return df.format(double)
}

fun String.Companion.thousandFormat(float: Float): String {
    val df = DecimalFormat("#,###.##")
    return df.format(float)
}

fun String.Companion.thousandFormatHideZero(value: Float): String {
    // Only an exact zero becomes the dash. Any nonzero value goes through the same two-decimal
    // thousands pattern.
    return if (value != 0f) {
        val df = DecimalFormat("#,###.##")
        df.format(value)
    } else {
        "-"
    }
}

fun String.Companion.thousandFormatHideZero(value: Int): String {
    return if (value != 0) {
        val df = DecimalFormat("#,###.##")
        df.format(value)
    } else {
        "-"
    }
}

fun String.Companion.thousandFormatHideZero(value: Double): String {
    return if (value != 0.0) {
        val df = DecimalFormat("#,###.##")
        df.format(value)
    } else {
        "-"
    }
}

val String.empty: String
    get() = ""

val String.zhEmpty: String
    get() = "    "

/**
 * Only the exact strings 1 and true count as true, so True or yes give false.
 */
fun String.toBool() = this == "1" || this == "true"

fun String.toIntSafely(default: Int) = toIntOrNull() ?: default

fun String.toDoubleSafely(default: Double) = toDoubleOrNull() ?: default

fun String.toFloatSafely(default: Float) = toFloatOrNull() ?: default

fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

fun String?.toDecimalFormat(pattern: String, default: String = "-"): String {
    val decimalFormat = DecimalFormat(pattern)
    val number = this?.toDoubleOrNull()
    // Null or non-numeric input returns default instead of throwing, for example "abc" gives "-".
    return if (number != null) {
        decimalFormat.format(number)
    } else {
        default
    }
}
