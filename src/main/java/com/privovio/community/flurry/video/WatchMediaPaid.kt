/*
 * Defines the WatchMediaPaid analytics event, carrying the access type's value and the media id.
 */
package com.privovio.community.flurry.video

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class WatchMediaPaid(
    accessType: AccessType,
    id: Long
) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The media id goes under the key id as decimal text, so 2002L becomes "2002".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            MEDIA_ID_KEY to "$id"
        )
    }

    companion object {
        private const val EVENT_NAME = "WatchMediaPaid"
        private const val ACCESS_KEY = "access"
        private const val MEDIA_ID_KEY = "id"
    }
}
