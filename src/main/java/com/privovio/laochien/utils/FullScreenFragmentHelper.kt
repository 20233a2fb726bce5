/*
 * Holds one root fragment for starting full-screen fragments and drops it when that root is
 * destroyed.
 */
package com.privovio.laochien.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import me.yokeyword.fragmentation.SupportFragment

object FullScreenFragmentHelper : LifecycleObserver{

    private var rootFragment: SupportFragment? = null

    fun registerRoot(fragment: SupportFragment) {
        // Moves the observer off the old root so that only the current root's destroy event clears
        // the reference.
        rootFragment?.lifecycle?.removeObserver(this)
        fragment.lifecycle.addObserver(this)
        rootFragment = fragment
    }

    fun open(target: SupportFragment) {
        rootFragment?.lifecycle?.apply {
            // Requests made while no root is resumed are silently dropped.
            if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                rootFragment?.start(target)
            }
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun clearRoot() {
        rootFragment = null
    }
}
