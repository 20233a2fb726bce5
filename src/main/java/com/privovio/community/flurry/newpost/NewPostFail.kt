/*
 * Defines the NewPostFail analytics event, carrying the access type's value, the channel id and a
 * failure reason.
 */
package com.privovio.community.flurry.newpost

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class NewPostFail(
    accessType: AccessType,
    channelId: Long,
    code: Int,
    message: String,
) : Event() {
    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * Under sender goes the channel id as text; the reason joins code and message by an
     * underscore: 403 and "denied" give "403_denied".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            SENDER_KEY to "$channelId",
            REASON_KEY to "$code" + "_" + message
        )
    }

    companion object {
        private const val EVENT_NAME = "NewPostFail"
        private const val ACCESS_KEY = "access"
        private const val SENDER_KEY = "sender"
        private const val REASON_KEY = "reason"
    }
}
