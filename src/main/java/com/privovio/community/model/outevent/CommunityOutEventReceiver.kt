/*
 * Turns community broadcasts into callbacks: the final onReceive reads the OutEvent extra and
 * calls the matching open hook. Each hook does nothing by default, so subclasses override only the
 * events they care about.
 */
package com.privovio.community.model.outevent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class CommunityOutEventReceiver : BroadcastReceiver() {
    final override fun onReceive(context: Context?, intent: Intent?) {
        if (null == intent && !(intent?.action == OutEvent.ACTION)) {
            return
        }
        // If the extra is missing, this is null and nothing is dispatched.
        val event = intent?.getParcelableExtra<OutEvent>(OutEvent.EVENT)
        event?.let {
            // Each event is an object, so == compares against its single instance.
            when {
                event == OutEvent.ForumNoAuth -> {
                    onForumNoAuth()
                }
                event == OutEvent.WritingNoAuth -> {
                    onWritingNoAuth()
                }
                event == OutEvent.VideoNoAuth -> {
                    onVideoNoAuth()
                }
            }
        }
    }

    open fun onForumNoAuth() = Unit

    open fun onWritingNoAuth() = Unit

    open fun onVideoNoAuth() = Unit
}
