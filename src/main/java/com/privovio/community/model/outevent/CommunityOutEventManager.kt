/*
 * Sends and subscribes to in-process community events through LocalBroadcastManager, all on a
 * single action string. Each send method puts one OutEvent object into an intent as a parcelable
 * extra under OutEvent.EVENT. Register filters on OutEvent.ACTION, so receivers get only these
 * broadcasts.
 */
package com.privovio.community.model.outevent

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object CommunityOutEventManager {
    fun register(context: Context, receiver: CommunityOutEventReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter(OutEvent.ACTION))
    }

    fun unregister(context: Context, receiver: CommunityOutEventReceiver) {
        // Pass the same receiver instance that was given to register, or nothing is removed.
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(receiver)
    }

    fun sendForumNoAuthEvent(context: Context) {
        // The three send methods differ only in the event object they attach, which
        // CommunityOutEventReceiver decodes.
        val intent = Intent(OutEvent.ACTION)
        intent.putExtra(OutEvent.EVENT, OutEvent.ForumNoAuth)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun sendWritingNoAuthEvent(context: Context) {
        val intent = Intent(OutEvent.ACTION)
        intent.putExtra(OutEvent.EVENT, OutEvent.WritingNoAuth)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun sendVideoNoAuthEvent(context: Context) {
        val intent = Intent(OutEvent.ACTION)
        intent.putExtra(OutEvent.EVENT, OutEvent.VideoNoAuth)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
