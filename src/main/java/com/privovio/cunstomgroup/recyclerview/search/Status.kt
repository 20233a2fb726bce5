package com.privovio.cunstomgroup.recyclerview.search

/**
 * Which kind of row a search list shows: a history entry or a search result.
 */
sealed class Status {
    object History : Status()
    object Search : Status()
}
