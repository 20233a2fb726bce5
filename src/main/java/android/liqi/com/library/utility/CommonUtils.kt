/*
 * Gathers helpers for numeric string parsing and formatting, dp and sp to pixel conversion, screen
 * size, a random date, intents for web pages, the store and sharing, asset reading, and window
 * flags. Only the two SimpleDateFormat fields hold state, and they are public vars any caller can
 * replace.
 */
package android.liqi.com.library.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.WindowManager
import android.widget.Toast

import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 說明：提供共用功能函式
 */
object CommonUtils {
    private val TAG = "CommonUtils"
    var fullTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    var HMSFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Truncates to Int and compares back, so "5.0" is true and "5.5" false; values outside Int
     * range wrap and compare false, and non-numeric text throws NumberFormatException.
     */
    fun isInteger(number: String): Boolean {
        val bigDecimal = BigDecimal(number)
        val int = bigDecimal.toInt()
        return bigDecimal.compareTo(BigDecimal(int)) == 0
    }

    /**
     * A zero result is printed through toInt, so rounded(0.004, 2) gives "0" rather than "0.00",
     * while rounded(3.14159, 2) gives "3.14" by HALF_UP.
     */
    fun rounded(value: Double, places: Int): String {
        var bd = BigDecimal(value)
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP)
        return if (bd.toString().toDouble() == 0.0) bd.toInt().toString() else bd.toString()
    }

    /**
     * type is matched against the companion objects, so callers pass Int, Long, Double or Float
     * itself; the parsed value is printed again, so "007" as Int gives "7" and "1" as Double gives
     * "1.0", while unparseable text or another type gives "-".
     */
    fun getValueOrHyphen(value: String?, type: Any): String {
        val defaultBackNumber = "-"
        if (value == null) return defaultBackNumber

        when (type) {
            Int -> {
                val resultNumber = value.toIntOrNull() ?: return defaultBackNumber
                return "$resultNumber"
            }
            Long -> {
                val resultNumber = value.toLongOrNull() ?: return defaultBackNumber
                return "$resultNumber"
            }
            Double -> {
                val resultNumber = value.toDoubleOrNull() ?: return defaultBackNumber
                return "$resultNumber"
            }
            Float -> {
                val resultNumber = value.toFloatOrNull() ?: return defaultBackNumber
                return "$resultNumber"
            }
            else -> return defaultBackNumber
        }
    }

    fun dp2px(context: Context, dpValue: Float): Int {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.displayMetrics).toInt()
    }

    fun dp2pxFloat(context: Context, dpValue: Float): Float {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.displayMetrics)
    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest pixel, e.g. 14sp at
     * scaledDensity 2.625 is 36.75, giving 37.
     */
    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }

    /**
     * The pattern has no fraction digits, so 1234567.8 becomes "1,234,568"; the separator follows
     * the default locale.
     */
    fun formatThousandNumber(number: Number): String = DecimalFormat("#,###").format(number)

    /**
     * Integer-valued text such as "12.0" comes back unchanged, other numbers are rounded to two
     * places, and non-numeric text is returned as is because the NumberFormatException is caught.
     */
    fun formatValueIfNumber(number: String): String {
        var numberResult = number
        try {
            if (!isInteger(number)) {
                numberResult = rounded(number.toDouble(), 2)
            }
        } catch (e: NumberFormatException) {
            // Do nothing
        }
        return numberResult
    }

    fun getDeviceWidth(mContext: Context): Int {
        val metrics = mContext.resources.displayMetrics
        return metrics.widthPixels
    }

    fun getDeviceHeight(mContext: Context): Int {
        val metrics = mContext.resources.displayMetrics
        return metrics.heightPixels
    }

    fun randomDate(): Date {
        val beginYear = 1900
        val endYear = 2013
        val month = randBetween(0, 11)
        val year = randBetween(beginYear, endYear)
        val hour = randBetween(9, 22)
        val minute = randBetween(0, 59)
        val second = randBetween(0, 59)


        // The calendar starts on day 1 of the chosen month so getActualMaximum gives that month's
        // length, 29 for a leap February; month is 0-based as Calendar expects.
        val date = GregorianCalendar(year, month, 1).run {
            set(year, month, randBetween(1, getActualMaximum(Calendar.DAY_OF_MONTH)), hour, minute, second)
            time
        }

        return date
    }

    /**
     * Inclusive of both ends; because of Math.round each end is picked about half as often as an
     * inner value.
     */
    private fun randBetween(start: Int, end: Int): Int {
        return start + Math.round(Math.random() * (end - start)).toInt()
    }

    fun goWebSite(mContext: Context, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(0x48080000)
        }

        mContext.startActivity(intent)
    }

    @Throws(IOException::class)
    fun readStringFromAssetsFile(context: Context, filename: String): String {
        val inputStream = context.assets.open(filename)
        return inputStream.bufferedReader().use {
            it.readText()
        }
    }

    /**
     * Returns an empty string when the package is not found or has no versionName.
     */
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName ?: versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun shareTextByAndroid(activity: Activity, text: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }
        activity.startActivity(shareIntent)
    }

    fun goTWGooglePlay(mContext: Context, applicationId: String) {
        // hl=zh_TW requests the store page in Traditional Chinese; the URL opens through
        // goWebSite.
        val url = "https://play.google.com/store/apps/details?id=$applicationId&hl=zh_TW"
        Log.i(TAG, "url: $url")
        goWebSite(mContext, url)
    }

    /**
     * The window is null-checked, and FLAG_KEEP_SCREEN_ON affects only this activity's window.
     */
    fun lightUpScreen(alwaysOn: Boolean, fromActivity: Activity) {
        if (alwaysOn) {
            fromActivity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            fromActivity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun toast(mContext: Context, message: String) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }
}
