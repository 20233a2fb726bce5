/*
 * Callbacks from a search row: a tap on the row, and a tap on its image with the row's Status.
 */
package com.privovio.cunstomgroup.recyclerview.search

interface IClickSearchEntry {
    fun onClick(name: String, key: String, marketType: Int)

    fun onImageClick(status: Status, key: String, name: String, marketType: Int)
}
