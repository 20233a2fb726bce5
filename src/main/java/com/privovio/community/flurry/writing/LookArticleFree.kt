/*
 * Defines the LookArticleFree analytics event, carrying the access type's value and the article
 * id.
 */
package com.privovio.community.flurry.writing

import com.privovio.android_analytics.Event
import com.privovio.community.flurry.AccessType

internal class LookArticleFree(
    accessType: AccessType,
    id: Long
) : Event() {

    override fun getName(): String {
        return EVENT_NAME
    }

    /**
     * The article id is stored under the key id as decimal text, so 35L becomes "35".
     */
    init {
        setParameters(
            ACCESS_KEY to accessType.value,
            ARTICLE_ID_KEY to "$id"
        )
    }

    companion object {
        private const val EVENT_NAME = "LookArticleFree"
        private const val ACCESS_KEY = "access"
        private const val ARTICLE_ID_KEY = "id"
    }
}
