/*
 * Defines the ReplySuccess analytics event, whose fixed name comes with one parameter, under the
 * key access, holding the given access type's value.
 */
package com.privovio.community.flurry.forum.detail

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class ReplySuccess(accessType: AccessType) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    init {
        setParameters(
            ACCESS_KEY to accessType.value
        )
    }

    companion object {
        private const val EVENT_NAME = "ReplySuccess"
        private const val ACCESS_KEY = "access"
    }

}
