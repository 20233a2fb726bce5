/*
 * Sets one click listener, or clears it with null, on every view the constraint Group references.
 */
package com.privovio.laochien.extension

import android.view.View

import androidx.constraintlayout.widget.Group

fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(listener)
    }
}
