/*
 * Lists the event kinds carried by community broadcasts as parcelable singleton objects. It also
 * holds the action and extra key shared by sender and receiver.
 */
package com.privovio.community.model.outevent

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class OutEvent : Parcelable {
    @Parcelize
    object ForumNoAuth : OutEvent()

    @Parcelize
    object WritingNoAuth : OutEvent()

    @Parcelize
    object VideoNoAuth : OutEvent()

    companion object {
        const val ACTION = "com.privovio.community.ACTION"
        const val EVENT = "com.privovio.community.EVENT"
    }
}
