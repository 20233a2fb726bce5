/*
 * Creates analytics events for the search page. Each call returns a new event whose name is a
 * fixed string, and every name shares the CustomGroupKit_Search_ prefix, so dashboards can group
 * them.
 */
package com.privovio.cunstomgroup.logevent.search

import com.privovio.android_analytics.Event

/**
 * Analytics events of the search page.
 */
object Search {

    /**
     * Private, so callers see only Event. getName returns the name the event was built with.
     */
    private class SearchEvent(private val name: String) : Event() {
        override fun getName(): String = name
    }

    fun pageIn(): Event = SearchEvent("CustomGroupKit_Search_PageIn")
    fun clickClearHistory(): Event = SearchEvent("CustomGroupKit_Search_ClickClearHistory")
    fun clickPopularStock(): Event = SearchEvent("CustomGroupKit_Search_ClickPopularStock")
    fun clickHistoryStock(): Event = SearchEvent("CustomGroupKit_Search_ClickHistoryStock")
    fun clickSearchStock(): Event = SearchEvent("CustomGroupKit_Search_ClickSearchStock")
    fun clickAddStockFromHistory(): Event = SearchEvent("CustomGroupKit_Search_ClickAddStockFromHistory")
    fun clickAddStockFromSearch(): Event = SearchEvent("CustomGroupKit_Search_ClickAddStockFromSearch")
    fun addStockSuccessFromHistory(): Event = SearchEvent("CustomGroupKit_Search_AddStockSuccessFromHistory")
    fun addStockSuccessFromSearch(): Event = SearchEvent("CustomGroupKit_Search_AddStockSuccessFromSearch")
}
