/*
 * Defines the NewPostSuccess analytics event, carrying the access type's value and the channel id.
 */
package com.privovio.community.flurry.newpost

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class NewPostSuccess(
    accessType: AccessType,
    channelId: Long
) : Event() {
    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The channel id is stored under the key sender as decimal text, e.g. 7L becomes "7".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            SENDER_KEY to "$channelId"
        )
    }

    companion object {
        private const val EVENT_NAME = "NewPostSuccess"
        private const val ACCESS_KEY = "access"
        private const val SENDER_KEY = "sender"
    }
}
