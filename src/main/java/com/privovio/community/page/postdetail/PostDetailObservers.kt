package com.privovio.community.page.postdetail

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import com.orhanobut.logger.Logger

/**
 * Errors that the detail page only logs: the shown detail stays as it was.
 */
internal class ExpandErrorObserver : Observer<Throwable> {
    override fun onChanged(t: Throwable?) {
        Logger.d("expandError: $t")
    }
}

internal class LikeReplyErrorObserver : Observer<Throwable> {
    override fun onChanged(t: Throwable?) {
        Logger.d("likeReplyError: $t")
    }
}

internal class LikePostErrorObserver : Observer<Throwable> {
    override fun onChanged(t: Throwable?) {
        Logger.d("likePostError: $t")
    }
}

internal class UpdateUserRankErrorObserver : Observer<Throwable> {
    override fun onChanged(t: Throwable?) {
        Logger.d("updateUserRankError: $t")
    }
}

/**
 * Starts the postponed shared-element transition once the list is about to be drawn.
 */
internal class ViewTreePreDrawObserver(private val activity: PostDetailActivity) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        activity.findViewById<View>(com.privovio.community.R.id.post_detail_recyclerView)
            .viewTreeObserver.removeOnPreDrawListener(this)
        activity.startPostponedEnterTransition()
        return true
    }
}

/**
 * When the keyboard shrinks the list, keeps the last row the user saw in sight.
 */
internal class LayoutChangeListener(private val activity: PostDetailActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        if (bottom < oldBottom && activity.lastVisiblePosition > 0) {
            v.post { (v as? androidx.recyclerview.widget.RecyclerView)?.scrollToPosition(activity.lastVisiblePosition) }
        }
    }
}
