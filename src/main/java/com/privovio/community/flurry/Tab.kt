/*
 * Builds an analytics event whose name is the chosen page label followed by "Tab", with no
 * parameters set here.
 */
package com.privovio.community.flurry

import com.privovio.android_analytics.Event

class Tab(private val page: Page) : Event() {

    companion object{
        private const val EVENT_NAME_TEMPLATE = "%sTab"
    }

    enum class Page(val value: String) {
        FORUM("Forum"),
        PHOTO("Photo"),
        ARTICLE("Article"),
        MEDIA("Media"),
        STREAMING("Streaming"),
        COURSE("Course")
    }

    /**
     * For example, Page.MEDIA yields "MediaTab".
     */
    override fun getName(): String {
        return EVENT_NAME_TEMPLATE.format(page.value)
    }

}
