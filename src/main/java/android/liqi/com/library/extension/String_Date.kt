/*
 * Parses a string into a Date using the given pattern and the device locale, returning null if
 * parsing fails.
 */
package android.liqi.com.library.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String.toDate(format: String): Date? {
    try {
        val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        val date = simpleDateFormat.parse(this)
        return date
    } catch (e: Exception) {
    }
    return null
}
