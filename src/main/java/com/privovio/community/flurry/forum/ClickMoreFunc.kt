/*
 * Defines a fixed-name analytics event that carries the access tier and source page as parameters,
 * set once at construction.
 */
package com.privovio.community.flurry.forum

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

class ClickMoreFunc(accessType: AccessType, from: PageFrom) : Event() {

    companion object {
        private const val EVENT_NAME = "ClickMoreFunc"
        private const val ACCESS_KEY = "access"
        private const val FROM_KEY = "from"
    }

    init {
        // For example, PRO from FORUM gives access=pro and from=forum_page.
        setParameters(ACCESS_KEY to accessType.value, FROM_KEY to from.value)
    }

    override fun getName(): String {
        return EVENT_NAME
    }
}
