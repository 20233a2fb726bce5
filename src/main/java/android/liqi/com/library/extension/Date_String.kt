/*
 * Formats a Date as text using a pattern and locale, which defaults to the device locale.
 */
package android.liqi.com.library.extension

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatString(format: String, locale: Locale = Locale.getDefault()): String {
    return SimpleDateFormat(format, locale).format(this)
}
