/*
 * Defines the ClickToPostDetail analytics event with one access parameter, taken from the
 * AccessType value at construction.
 */
package com.privovio.community.flurry.forum

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

class ClickToPostDetail(accessType: AccessType) : Event() {

    companion object {
        private const val EVENT_NAME = "ClickToPostDetail"
        private const val ACCESS_KEY = "access"
    }

    init {
        // For example, AccessType.getType(true) gives access=pro.
        setParameters(ACCESS_KEY to accessType.value)
    }

    override fun getName(): String {
        return EVENT_NAME
    }
}
