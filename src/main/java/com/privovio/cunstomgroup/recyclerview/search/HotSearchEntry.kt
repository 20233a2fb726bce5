/*
 * A hot-search row, plus a comparator that sorts entries by ascending rank.
 */
package com.privovio.cunstomgroup.recyclerview.search

data class HotSearchEntry(
    val name: String,
    val key: String,
    val marketType: Int,
    val rank: Int
)

/**
 * Rank 1 first.
 */
class HotSearchEntryComparator : Comparator<HotSearchEntry> {
    override fun compare(o1: HotSearchEntry, o2: HotSearchEntry): Int = o1.rank.compareTo(o2.rank)
}
