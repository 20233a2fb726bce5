/*
 * Top-level helpers for dimension conversion, resource lookup through App.appContext, rounding to
 * two decimal places, ordered collection comparison and checking Firebase Dynamic Links. Each
 * Context or Number extension calls the plain function of the same name. @JvmName gives each
 * extension its own JVM method name, so it does not clash with the plain function.
 */
package com.privovio.laochien.utils

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.privovio.laochien.App
import com.privovio.laochien.model.CheckIsDynamicLinkResult
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import io.reactivex.Observable
import java.text.DecimalFormat

/**
 * getDimension returns pixels, dividing by density turns them into dp, and applyDimension
 * multiplies by density again. For example, 48px at density 3 becomes 16 and then 48 again.
 */
fun sdpToPx(context: Context, resource_id: Int) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, context.resources.getDimension(resource_id) / context.resources.displayMetrics.density, context.resources.displayMetrics)

/**
 * This uses the system display metrics and truncates the result. For example, 3dp at density 2.625
 * gives 7.875, which becomes 7.
 */
fun dpToPx(dp:Int) : Int{
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * This returns getDimension divided by density. For example, 48px at density 3 gives 16.
 */
fun sspToPx(context: Context, resource_id: Int) =
    context.resources.getDimension(resource_id) / context.resources.displayMetrics.density

@JvmName("contextSdpToPx")
fun Context.sdpToPx(resource_id: Int): Float = sdpToPx(this, resource_id)

@JvmName("contextSspToPx")
fun Context.sspToPx(resource_id: Int): Float = sspToPx(this, resource_id)

fun getResString(id: Int): String {
    return App.appContext.resources.getString(id)
}

fun getResColor(id: Int): Int {
    return ContextCompat.getColor(App.appContext, id)
}

/**保留至小數點第二位 (DecimalFormat 預設的 HALF_EVEN 捨入)**/
fun formatSecondDecimalNumber(value:Number) : Float{
    // The value is formatted and then parsed back. For example, 3.14159 becomes "3.14" and then
    // 3.14f, and 5 becomes "5" and then 5.0f.
    return DecimalFormat("#.##").format(value).toFloat()
}

@JvmName("numberFormatSecondDecimalNumber")
fun Number.formatSecondDecimalNumber(): Float = formatSecondDecimalNumber(this)

fun formatSecondDecimalNumber_2(value: Number?): Float? {
    val formatter = DecimalFormat("#.##")
    return try {
        // Formatting null throws IllegalArgumentException, and that is caught here, so a null
        // value returns null. Text that cannot be parsed also gives null.
        formatter.format(value).toFloatOrNull()
    } catch (e: Exception) {
        null
    }
}

fun <T>compareTwoObjectCollectSame(group1: Collection<T>, group2:Collection<T>) : Boolean{
    if (group1 == group2) {
        // Equal collections need no element-by-element comparison
        return true
    }
    if (group1.size != group2.size) {
        return false
    }
    // Elements are compared by position in iteration order. On a collection that is not a List,
    // elementAt walks from the start each time, so the loop grows quadratically with size.
    group1.forEachIndexed { index, t ->
        if (t != group2.elementAt(index)) {
            return false
        }
    }
    return true
}

fun checkIsDynamicLink(url: String): Observable<CheckIsDynamicLinkResult> {
    val uri = Uri.parse(url)
    // Exactly one onNext is emitted per subscription, and onComplete and onError are never called.
    // A failed lookup reports false instead of an error.
    return Observable.create { emitter ->
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(uri)
            .addOnSuccessListener{ pendingDynamicLinkData ->
                emitter.onNext((CheckIsDynamicLinkResult(url,pendingDynamicLinkData!=null)))
            }.addOnFailureListener {
                emitter.onNext((CheckIsDynamicLinkResult(url,false)))
            }
    }
}
