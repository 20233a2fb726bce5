/*
 * Defines the ReplyFail analytics event with two parameters: the access type's value and a failure
 * reason.
 */
package com.privovio.community.flurry.forum.detail

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class ReplyFail(
    accessType: AccessType,
    code: Int,
    message: String
) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The reason is the code, an underscore, then the message, so 500 with "timeout" becomes
     * "500_timeout".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            REASON_KEY to "$code" + "_" + message
        )
    }

    companion object {
        private const val EVENT_NAME = "ReplyFail"
        private const val ACCESS_KEY = "access"
        private const val REASON_KEY = "reason"
    }

}
