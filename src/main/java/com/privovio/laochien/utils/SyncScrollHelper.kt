/*
 * Keeps RecyclerViews at the same scroll position through the relay of a shared
 * IDeliverScrollPosition. register hooks the helper to a lifecycle, publishes the list's position
 * whenever scrolling goes idle, and installs a LinearLayoutManager that restores the relay's
 * latest position on the first layout. Between resume and pause it subscribes to the relay and
 * applies positions from lists with a different hash code; onResume reads the list stored by
 * register, so register must come first.
 */
package com.privovio.laochien.utils

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class SyncScrollHelper(val deliver: IDeliverScrollPosition) : LifecycleObserver {
    // 保存ScrollPosition 需要用到的 recyclerview
    private var mRv: RecyclerView? = null
    private val disposables = CompositeDisposable()

    /**
     * 實作SyncScrollHelper的方式是透過
     * 1.kotlin lifecycle 掃描明確告訴我們recyclerview 生命週期
     * 2.讓 scrollPositionDeliver 去執行 setScrollPosition, getScrollPosition
     */
    fun register(lifeCycleOwner: LifecycleOwner, rv: RecyclerView) {

        // 1.lifeCycle 註冊
        lifeCycleOwner.lifecycle.addObserver(this)
        // 2.rv監聽 att deliver.scrollPositionRelay
        // onScrollStateChanged -> 當滑動停止時(SCROLL_STATE_IDLE)，送出目前scroll位置
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Publishing only at idle sends one position per gesture rather than many
                    // during the scroll.
                    deliver.scrollPositionRelay.accept(getScrollPosition(recyclerView))
                }
            }
        })

        // 3.保存 rv
        mRv = rv

        // 4.設定第一次layout 時會去restore 上次的scroll位置
        var resetLayoutCount = 0
        // This replaces any earlier layout manager; getScrollPosition and setScrollPosition cast
        // to LinearLayoutManager, so it must stay linear.
        rv.layoutManager = object : LinearLayoutManager(rv.context) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                // 還原ScrollPosition 需要在畫面建立的第一刻做，(之後需要set ScrollPosition 由 deliver.scrollPositionRelay 訂閱來得到最新位置)
                if (resetLayoutCount == 0) {
                    // Restoring before super.onLayoutChildren lets the pending scroll take effect
                    // in this same layout pass.
                    restoreScrollPosition()
                    resetLayoutCount++
                }
                super.onLayoutChildren(recycler, state)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // 監聽 scrollPositionRelay 最新scroll位置
        mRv?.apply {
            deliver.scrollPositionRelay.subscribe {
                // Skips positions this list published itself, so its own idle event doesn't scroll
                // it back.
                if (it.rvHashCode != this.hashCode())
                    setScrollPosition(this, it)
            }.addTo(disposables)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // 畫面停止時取消訂閱 scrollPositionRelay
        disposables.clear()
    }

    /**
     * With mRv null, onResume and restoreScrollPosition do nothing; the listener and layout
     * manager stay on the list.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 於onDestroy 清理參考避免Memory leak
        mRv = null
    }

    /**
     * 從scrollPositionRelay取出最新的 scroll 位置，套用到保存的 recyclerview
     */
    internal fun restoreScrollPosition() {
        mRv?.apply {
            // The value is null until some list has published, so the first layout then changes
            // nothing.
            deliver.scrollPositionRelay.value?.run {
                setScrollPosition(this@apply, this)
            }
        }
    }

    /**
     * 從最新的recyclerview回去拿到現在的(first)index以及(first)pos
     */
    fun getScrollPosition(recyclerView: RecyclerView) = (recyclerView.layoutManager as LinearLayoutManager).let {
        // Returns -1 when no item is fully visible; no view matches, firstViewTop is null and
        // setScrollPosition ignores the record.
        val firstPosition = it.findFirstCompletelyVisibleItemPosition()
        val firstView: View? = it.findViewByPosition(firstPosition)
        val firstViewTop: Int? = firstView?.top
        ScrollPosition(recyclerView.hashCode(), firstPosition, firstViewTop)
    }

    /**
     * 根據給到scrollPosition 去scroll 到特定得位置
     */
    private fun setScrollPosition(recyclerView: RecyclerView, scrollPosition: ScrollPosition) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        scrollPosition.firstViewTop?.run {
            // Example: position 5 with top -20 puts item 5 twenty pixels above the start edge, as
            // in the sending list.
            manager.scrollToPositionWithOffset(scrollPosition.firstPosition, this)
        }
    }
}
