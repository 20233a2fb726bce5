/*
 * Lets ForumPlayVideo query a list. It asks for the target row and checks that row's data and
 * index. It then reaches the row's view through its offset from the first visible position.
 */
package com.privovio.community.model.forum

import android.view.View

/**
 * 列表告訴自動播放要播哪一列
 */
interface IVideoPlayTargetDetector<T> {
    fun getFirstVisiblePosition(): Int
    fun getLastVisiblePosition(): Int
    fun getTargetPosition(isEndOfList: Boolean): Int
    fun getVisibleVideoPlayViewYPosition(playPosition: Int): Int
    fun getViewChildAt(index: Int): View?
    fun getData(index: Int): T
    fun isDataNeedToPlay(data: T): Boolean
    fun isIndexAvailable(index: Int): Boolean
    fun recyclerViewCanScrollVertically(direction: Int): Boolean
}
