/*
 * One stock row: key, display name and market type.
 */
package com.privovio.cunstomgroup.recyclerview.search

data class SearchEntry(
    val key: String,
    val name: String,
    val marketType: Int
)
