/*
 * Inflates a layout for this group without attaching it, so the caller adds the returned view.
 */
package com.privovio.laochien.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflateViewHolderView(layout: Int): View = LayoutInflater.from(context)
    .inflate(layout, this, false)
