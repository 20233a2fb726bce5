/*
 * Builds a timed analytics event whose name comes from the page label and whether the user is pro.
 */
package com.privovio.community.flurry.duration

import com.privovio.android_analytics.TimeEvent

class Duration(private val page: Page, private val isPro: Boolean) : TimeEvent() {

    companion object {
        private const val EVENT_NAME_TEMPLATE = "%s_Duration_%s"
    }

    enum class Page(val value: String) {
        FORUM("ForumPage"),
        PHOTO("PhotoPage"),
        ARTICLE("ArticlePage"),
        MEDIA("MediaPage"),
        STREAMING("StreamingPage"),
        COURSE("CoursePage");
    }

    /**
     * For example, FORUM with isPro true yields "ForumPage_Duration_Pro", and with false it yields
     * "ForumPage_Duration_Free".
     */
    override fun getName(): String {
        return EVENT_NAME_TEMPLATE.format(page.value, getIsProOutput())
    }

    private fun getIsProOutput() = if (isPro) "Pro" else "Free"

}
