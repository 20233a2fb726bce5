/*
 * Defines the WatchMediaFree analytics event, carrying the access type's value and the media id.
 */
package com.privovio.community.flurry.video

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class WatchMediaFree(
    accessType: AccessType,
    id: Long
) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The media id goes under the key id as decimal text, so 1001L becomes "1001".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            MEDIA_ID_KEY to "$id"
        )
    }

    companion object {
        private const val EVENT_NAME = "WatchMediaFree"
        private const val ACCESS_KEY = "access"
        private const val MEDIA_ID_KEY = "id"
    }
}
