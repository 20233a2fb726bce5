/*
 * Holds a list's first fully visible item and its top offset, tagged with its RecyclerView's hash
 * code.
 */
package com.privovio.laochien.utils

class ScrollPosition(
    val rvHashCode: Int,// 為了知道這是屬於哪一個scroll的位置 rvHashCode 拿來訂閱時做過濾
    val firstPosition: Int,// scroll位置編號
    val firstViewTop: Int?// 第一個完整可見item的top
) {
    override fun toString() = "firstPosition:$firstPosition,firstViewTo:$firstViewTop"
}
