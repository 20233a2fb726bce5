// Stand-in for Firebase's RemoteMessage: a push message's payload, as the intent that delivered it.
package com.google.firebase.messaging

import android.content.Intent
import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The payload's string values. */
    val data: Map<String, String>
        get() = bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()

    fun toIntent(): Intent = Intent().putExtras(bundle)
}
