/*
 * Defines the LikeReply analytics event, whose name is fixed and whose one parameter, under the
 * key access, carries the given access type's value.
 */
package com.privovio.community.flurry.forum.detail

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class LikeReply(accessType: AccessType) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    init {
        setParameters(
            ACCESS_KEY to accessType.value
        )
    }

    companion object {
        private const val EVENT_NAME = "LikeReply"
        private const val ACCESS_KEY = "access"
    }

}
