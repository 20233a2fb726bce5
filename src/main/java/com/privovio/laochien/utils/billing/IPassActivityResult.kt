package com.privovio.laochien.utils.billing

import android.content.Intent
import io.reactivex.subjects.PublishSubject

/**
 * An activity that hands its onActivityResult calls on, so that IAPHelper can read the purchase
 * result.
 */
interface IPassActivityResult {
    val resultPublisher: PublishSubject<Result>

    data class Result(val requestCode: Int, val resultCode: Int, val intent: Intent?)
}
