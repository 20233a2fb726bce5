/*
 * Defines the NewPostCancel analytics event, carrying the access type's value and the channel id.
 */
package com.privovio.community.flurry.newpost

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class NewPostCancel(
    accessType: AccessType,
    channelId: Long
) : Event() {
    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The channel id is sent under the key sender as decimal text, so 42L becomes "42".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            SENDER_KEY to "$channelId",
        )
    }

    companion object {
        private const val EVENT_NAME = "NewPostCancel"
        private const val ACCESS_KEY = "access"
        private const val SENDER_KEY = "sender"
    }
}
