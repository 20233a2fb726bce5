/*
 * Forwards the add to the custom group provider, or does nothing without one.
 */
package com.privovio.cunstomgroup.page.search

internal suspend fun SearchActivity.addStockToGroup(docNo: Int, commKey: String) {
    customGroupProvider?.addStockInGroup(docNo, commKey)
}
