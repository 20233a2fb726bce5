/*
 * Exposes a view's clicks as an Observable of Unit, and turns off change animations on a
 * RecyclerView whose animator is a SimpleItemAnimator.
 */
package com.privovio.laochien.extension

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable

fun View.toRxClick(): Observable<Unit>{
    // Each subscription installs its own click listener, replacing any earlier one on the view.
    return Observable.create<Unit> { emitter ->
        setOnClickListener {
            emitter.onNext(Unit)
        }
    }
}

fun RecyclerView.disableItemAnimator() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}
