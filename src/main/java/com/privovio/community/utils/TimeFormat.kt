package com.privovio.community.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 貼文時間的顯示文字
 */
class TimeFormat {

    /**
     * Under a minute is "剛剛", under an hour "N分鐘前", under a day "N小時前"; older times are
     * shown as a date in [pattern] (default yyyy/MM/dd).
     */
    fun getDiffTimeText(now: Calendar, time: Calendar, pattern: String?): String {
        val diff = now.timeInMillis - time.timeInMillis
        return when {
            diff < TimeUnit.MINUTES.toMillis(1) -> "剛剛"
            diff < TimeUnit.HOURS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toMinutes(diff)}分鐘前"
            diff < TimeUnit.DAYS.toMillis(1) -> "${TimeUnit.MILLISECONDS.toHours(diff)}小時前"
            else -> SimpleDateFormat(pattern ?: DEFAULT_PATTERN, Locale.TAIWAN).format(time.time)
        }
    }

    companion object {
        private const val DEFAULT_PATTERN = "yyyy/MM/dd"
    }
}
