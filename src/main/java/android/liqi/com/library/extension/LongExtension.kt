/*
 * Turns a Unix timestamp in seconds into a relative-time label: seconds, minutes or hours ago from
 * string resources, then a weekday name within a week, then a full date. All unit constants are in
 * seconds except SECOND_IN_MILLIS.
 */
package android.liqi.com.library.extension

import android.content.Context
import android.liqi.com.library.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val SECOND_IN_MILLIS = 1000
const val MINUTE_IN_SECONDS = 60
const val HOUR_IN_SECONDS = MINUTE_IN_SECONDS * 60
const val DAY_IN_SECONDS = HOUR_IN_SECONDS * 24
const val WEEK_IN_SECONDS = DAY_IN_SECONDS * 7

fun Long.dateSecondsToTimeOffsetString(context: Context): String {
    val currentTime = System.currentTimeMillis()
    val milliSeconds = this * SECOND_IN_MILLIS
    // For example, a timestamp 90 seconds old gives diff 90 and takes the minute branch, showing
    // 1. A future timestamp gives a negative diff and lands in the seconds branch.
    val diff = (currentTime - milliSeconds) / SECOND_IN_MILLIS
    return when {
        diff < MINUTE_IN_SECONDS -> {
            String.format(context.getString(R.string.format_second, diff.toString()))
        }
        diff < HOUR_IN_SECONDS -> {
            String.format(context.getString(R.string.format_before_minute), (diff / MINUTE_IN_SECONDS).toString())
        }
        diff < DAY_IN_SECONDS -> {
            String.format(context.getString(R.string.format_before_hour), (diff / HOUR_IN_SECONDS).toString())
        }
        diff < WEEK_IN_SECONDS -> {
            SimpleDateFormat("E", Locale.getDefault()).format(Date(milliSeconds))
        }
        else -> {
            SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(milliSeconds))
        }
    }
}
